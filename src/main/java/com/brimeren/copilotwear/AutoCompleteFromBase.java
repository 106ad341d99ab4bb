/*
 * Drives the search box of the add-point dialog: a country spinner and a text field feed DataSQL
 * queries, and the matches become the field's suggestion list. Each edit reaches onTextChanged,
 * which queries airports or navaids depending on searchType and installs a new adapter; picking
 * another country re-runs the last search. The shown labels and the matching objects are kept in
 * two parallel fields. When the field reports a chosen label, onSelectedChoice finds its index and
 * passes the object at that index to the FragmentAddPointFromDatabase registered through
 * setOnUserSelection.
 */
package com.brimeren.copilotwear;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brimeren.layoutHelper.AutoCompleteTextCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AutoCompleteFromBase  implements TextWatcher {
    private final Context context;
    private final AutoCompleteTextCustom autocompleteCustom;
    private ArrayAdapter<String> arrayAdapter;
    private final SharedPreferences prefs;
    private static final String TAG = "AutoCompleteListener";
    private FragmentAddPointFromDatabase selectionListener;
    /**
     * Country code used to filter every query; it is assigned only in the spinner's selection
     * listener.
     */
    private String country;
    /**
     * Objects from the last non-empty query, Airport or Navaid depending on searchType; element i
     * matches dataResultsRaw[i].
     */
    private List<?> dataResult;
    private int searchType;

    /**
     * Labels shown for dataResult, at most 21, in the same order as dataResult.
     */
    private String[] dataResultsRaw;
    /**
     * Last typed text; it stays null until the first edit, which keeps a country change from
     * querying with no term.
     */
    private String searchTerm;

    /**
     * dialogview must contain R.id.autocompleteName and R.id.spinner, as both are looked up and
     * cast here.
     */
    public AutoCompleteFromBase(Context context, View dialogview, int searchType)
    {
        this.context = context;
        this.searchType = searchType;

        autocompleteCustom = (AutoCompleteTextCustom) dialogview.findViewById(R.id.autocompleteName);
        // A one-entry placeholder list is shown until a query returns results.
        arrayAdapter = new ArrayAdapter<String>(context, R.layout.listitem,
                new String[]{"Please search..."});
        autocompleteCustom.setAdapter(arrayAdapter);
        autocompleteCustom.addTextChangedListener(this);
        autocompleteCustom.setOnSelectedChoice(this);

        final Spinner spinnerCountries = (Spinner) dialogview.findViewById(R.id.spinner);
        final String[] countriesCode = context.getResources().getStringArray(R.array.country_list);
        HashMap<String, String> countriesMap = new HashMap<String, String>(); // pour récupérer simplement les noms
        ArrayList<String> array_countries = new ArrayList<String>();
        // Names are added in the same order as countriesCode, so a spinner position indexes
        // straight into countriesCode in onItemSelected.
        for(String Code : countriesCode) {
            Locale loc = new Locale("", Code);
            countriesMap.put(Code, loc.getDisplayCountry());
            array_countries.add(loc.getDisplayCountry());
        }
        final ArrayAdapter<String> adapterCountries = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array_countries);
        adapterCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prefs = context.getSharedPreferences("com.brimeren.copilotwear", Context.MODE_PRIVATE);
        spinnerCountries.setAdapter(adapterCountries);

        // On selectionne le pays de base en cherchant tout d'abord dans les prefs, puis dans le systeme puis par defaut US
        String codeCountrySelect = prefs.getString("lang", "default");
        if(codeCountrySelect == "default") // rien dans les prefs
        {
            String countryBySystem = context.getResources().getConfiguration().locale.getCountry();
            if(countriesMap.containsKey(countryBySystem)) codeCountrySelect = countryBySystem;
            else codeCountrySelect = "US";
        }
        // The adapter holds display names, not codes, so the code is first turned into its name
        // and then into that name's position.
        int positionCountry =  adapterCountries.getPosition(countriesMap.get(codeCountrySelect));
        spinnerCountries.setSelection(positionCountry);
        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                country = countriesCode[position];
                // The choice is saved under "lang" so the next dialog opens on the same country.
                prefs.edit().putString("lang", country).apply();
                if (searchTerm != null)    // seulement si on a déjà tapé qq chose
                    changeListAutoComplete();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, deletions included, runs a new database query.
        searchTerm = s.toString();
            changeListAutoComplete();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}

    private void changeListAutoComplete()
    {
        if(this.searchType==FragmentAddPointFromDatabase.AIRPORT_SEARCH) changeListAirportsAutoComplete();
        else changeListNavaidsAutoComplete();
    }

    private void changeListAirportsAutoComplete()
    {
        // A new helper is made for each query; all instances open the same database file by name.
        DataSQL sql = new DataSQL(context);
        List<Airport> databaseResults = sql.getAirports(country, searchTerm);
        // With no match, dataResult, dataResultsRaw and the adapter are left as they were, so the
        // list keeps the last non-empty results.
        if(databaseResults.size() > 0)
        {
            dataResult = databaseResults;
            Iterator<Airport> it = ((List<Airport>) dataResult).iterator();
            // au plus 21 propositions affichées
            String[] data = new String[Math.min(dataResult.size(), 21)];
            int i = 0;
            while (it.hasNext()) {
                Airport airport = it.next();
                data[i] = airport.getOaci() + " - " + airport.getName();
                // i counts filled slots: after slot 20 is filled it becomes 21 and the loop stops,
                // so 30 results give exactly 21 labels and never overrun the array.
                if(++i > 20) break;
            }
            dataResultsRaw = data;
            arrayAdapter.notifyDataSetChanged();
            // A new adapter is installed rather than updating the old one, whose backing array has
            // a fixed length.
            arrayAdapter = new ArrayAdapter<String>(context, R.layout.listitem, data);
            autocompleteCustom.setAdapter(arrayAdapter);
        }
    }

    private void changeListNavaidsAutoComplete()
    {
        DataSQL sql = new DataSQL(context);
        List<Navaid> databaseResults = sql.getNavaids(country, searchTerm);
        if(databaseResults.size() > 0)
        {
            dataResult = databaseResults;
            Iterator<Navaid> it = ((List<Navaid>) dataResult).iterator();
            // au plus 21 propositions affichées
            String[] data = new String[Math.min(dataResult.size(), 21)];
            int i = 0;
            while (it.hasNext()) {
                Navaid navaid = it.next();
                // Navaid label format is name (code frequency type).
                data[i] = navaid.getName()+ " ("+ navaid.getNamecode() + " " + navaid.getFrequency() + " " + navaid.getType() + ")";
                if(++i > 20) break;
            }
            dataResultsRaw = data;
            arrayAdapter.notifyDataSetChanged();
            arrayAdapter = new ArrayAdapter<String>(context, R.layout.listitem, data);
            autocompleteCustom.setAdapter(arrayAdapter);
        }
    }


    // on récupère la sélection validée par l'utilisateur pour transmettre l'objet correspondant
    public void onSelectedChoice(String s) {
        int pos=-1;
        for(int i=0;i<dataResultsRaw.length;i++)
        {
            // Matching is by reference, so s must be the same String instance stored in
            // dataResultsRaw; if none matches, pos stays -1 and dataResult.get(-1) throws.
            if (dataResultsRaw[i]==s)
            {
                pos = i;
                break;
            }

        }
        // pos indexes the object behind the chosen label because both arrays come from the same
        // query; selectionListener must have been set through setOnUserSelection first.
        if(this.searchType==FragmentAddPointFromDatabase.AIRPORT_SEARCH)
            selectionListener.onUserAirportSelection((Airport) dataResult.get(pos));
        else
            selectionListener.onUserNavaidsSelection((Navaid) dataResult.get(pos));
    }

    public void setOnUserSelection(FragmentAddPointFromDatabase fragmentAddPointFromDatabase) {
        selectionListener = fragmentAddPointFromDatabase;
    }
}
