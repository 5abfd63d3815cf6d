/*
 * Supplies the footer layout as a fragment's view, inflated without attaching it to the container
 * because the framework adds it.
 */
package com.lanvelia.fruitpoker;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FooterFragment extends Fragment {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.footer, container, false);
    }
}
