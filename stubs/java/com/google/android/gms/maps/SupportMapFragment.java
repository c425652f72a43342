// Stand-in for the Google Maps SDK's SupportMapFragment (com.google.android.gms.maps): a fragment
// that shows the map view (a plain view here, see MapSurfaceView) and hands its one GoogleMap to
// every getMapAsync caller on the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one GoogleMap across view recreations, attaching each new view and detaching it in
 * onDestroyView. Callbacks given before a view exists wait for onViewCreated, and each one runs
 * later through a main-looper post.
 */
public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(inflater.getContext());
        MapSurfaceView view = new MapSurfaceView(inflater.getContext(), map);
        map.attachView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : ready) deliver(callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) map.attachView(null);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) throw new NullPointerException("callback must not be null.");
        if (map != null && getView() != null) deliver(callback); else waiting.add(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
            }
        });
    }
}
