/*
 * Shows a route on an osmdroid map over a layer of tiles fetched from a fixed XY tile server.
 * After setRoute, refreshRouteData rebuilds the overlays: tiles first, then one coloured line per
 * leg, then a zoom chosen from the route distance and a centre on the first point.
 */
package com.brimeren.layoutHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brimeren.copilotwear.Point;
import com.brimeren.copilotwear.Routes;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.TilesOverlay;

public class MaouiMapViewer extends MapView
{
	private IMapController mapController;
	private Routes.Route route;
	private TilesOverlay tilesOverlay;
	public MaouiMapViewer(Context context, AttributeSet attrs) {
		super(context, attrs);

        MapTileProviderBasic mapProvider = new MapTileProviderBasic(context.getApplicationContext());
        // The source serves zoom levels 3 to 18 as 256-pixel PNG tiles, and the transparent
        // loading colour leaves unloaded tiles see-through.
        ITileSource tileSource = new XYTileSource("OACI",
                null, 3, 18, 256, ".png", new String[] {
                "http://tiles.maptiles.example/"});
        mapProvider.setTileSource(tileSource);

        this.tilesOverlay = new TilesOverlay(mapProvider, context.getApplicationContext());
        tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        this.getOverlays().add(this.tilesOverlay);

        this.setMultiTouchControls(true);

        mapController = getController();
	}
	public void setRoute(Routes.Route route)
	{
		this.route = route;
	}
	public void traceRoute(Context context)
	{
	    int pointCount = 0;
		// Each leg gets its own overlay so it can have its own colour. Point i closes the current
		// leg, which is styled with colour i and added, and a new leg starts at that point. Routes
		// with fewer than two points add nothing.
		PathOverlay jaugeLine = new PathOverlay(getSequenceColor(pointCount), context);
	    for(Point myP : this.route.getPoints())
	    {
	        jaugeLine.addPoint(myP.getGeoPoint());
	    	if (pointCount > 0)
	        {
	            Paint myPaint = jaugeLine.getPaint();
	            myPaint.setStrokeWidth(4.0f);
	            myPaint.setColor(getSequenceColor(pointCount));
	            jaugeLine.setPaint(myPaint);
	            this.getOverlays().add(jaugeLine);
	            jaugeLine = new PathOverlay(getSequenceColor(pointCount), context);
	            jaugeLine.addPoint(myP.getGeoPoint());
	        }	
	    	pointCount++;
	    }	
	}

	public void refreshRouteData(Context context) {
		// Re-adding tiles first drops the old legs and keeps the tiles beneath the new ones.
		// get(0) requires a route with at least one point.
		this.getOverlays().clear();
		this.getOverlays().add(this.tilesOverlay);
		this.traceRoute(context);
		
		this.setAdaptedZoom(this.route.getDistance());
		this.mapController.setCenter(this.route.getPoints().get(0).getGeoPoint());
	}
	public void setCenter(Point aPoint) {
		if (aPoint != null)
		{
			this.mapController.setCenter(aPoint.getGeoPoint());
		}
		else if (this.route.getPoints().size() > 0)
		{
			this.mapController.setCenter(this.route.getPoints().get(0).getGeoPoint());
		}
	}	
	private void setAdaptedZoom(float distanceInMeters) {
		// This converts metres to nautical miles: 600 km is about 324 NM, which lands in the
		// over-300 band and gives zoom 8.
		float distanceNM = distanceInMeters / 1852;
		
		if (distanceNM > 450)
		{
			this.mapController.setZoom(6);
		}
		else if (distanceNM > 350)
		{
			this.mapController.setZoom(7);
		}
		else if (distanceNM > 300)
		{
			this.mapController.setZoom(8);
		}
		else if (distanceNM > 200)
		{
			this.mapController.setZoom(9);
		}
		else
		{
			this.mapController.setZoom(10);		
		}
	}

	private int getSequenceColor(int pointCount) {
		int intColor;
		
		int countMod = pointCount;
		// Counts above 5 fold into 1 to 5, so legs cycle red, blue, green, magenta, white; yellow,
		// for 0, is always replaced by traceRoute.
		while(countMod > 5)
		{
			countMod = countMod - 5;
		}
		
		switch(countMod)
		{
			case 0:
				intColor = Color.YELLOW;
				break;
			case 1:
				intColor = Color.RED;
				break;
			case 2:
				intColor = Color.BLUE;
				break;
			case 3:
				intColor = Color.GREEN;
				break;
			case 4:
				intColor = Color.MAGENTA;
				break;
			case 5:
				intColor = Color.WHITE;
				break;
			default:
				intColor = Color.TRANSPARENT;
				break;
		}
		
		return intColor;
	}

}
