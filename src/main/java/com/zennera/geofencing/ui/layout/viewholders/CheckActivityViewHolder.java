/*
 * Looks up the check screen's views once from a root view and exposes them as final fields: back
 * button, container, pager, curved bottom navigation and three tab labels. The work and info
 * sections are wrapped in their own layout objects built from the same root.
 */
package com.zennera.geofencing.ui.layout.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ui.layout.EmployeeInfoLayout;
import com.zennera.geofencing.ui.layout.EmployeeWorkLayout;

import np.com.susanthapa.curved_bottom_navigation.CurvedBottomNavigationView;

public class CheckActivityViewHolder {

    // region UI
    public final ImageButton backButton;
    public final EmployeeWorkLayout workLayout;
    public final EmployeeInfoLayout infoLayout;
    public final RelativeLayout container;
    public final CurvedBottomNavigationView bottomNavigation;
    public final ViewPager2 pager;
    public final TextView[] tabLabels;
    // endregion



    public CheckActivityViewHolder(View view) {
        this.backButton = view.findViewById(R.id.backButton);
        // Both layout wrappers receive the whole root view, not a found child view.
        this.workLayout = new EmployeeWorkLayout(view);
        this.infoLayout = new EmployeeInfoLayout(view);
        this.container = view.findViewById(R.id.container);
        this.pager = view.findViewById(R.id.pager);
        this.bottomNavigation = view.findViewById(R.id.bottomNavigation);
        // Index 0 holds labelTab1 and index 2 holds labelTab3. An id missing from the inflated
        // layout leaves a null entry, because findViewById returns null when nothing matches.
        this.tabLabels = new TextView[]{
                view.findViewById(R.id.labelTab1),
                view.findViewById(R.id.labelTab2),
                view.findViewById(R.id.labelTab3),
        };
    }
}
