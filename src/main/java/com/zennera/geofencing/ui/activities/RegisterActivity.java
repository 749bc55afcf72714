/*
 * Runs a company sign-up wizard as a pager of four form fragments, with paging turned off on the
 * pager itself so pages change through its next and back buttons. RegisterListener, given to those
 * buttons with the "Done" label, merges the form values of every page into one string map and
 * sends them to AppService.registerCompany. A progress dialog stays up until the result comes back
 * and is handed to FinalRegisterFragment. Page changes drive the header image, the feature text,
 * the plan name read from the first page's form, and a footer link whose target depends on the
 * page. The adapter keeps the fragment instances and wires each one's requests to show the
 * progress bar or move to the next page.
 */
package com.zennera.geofencing.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zennera.geofencing.R;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.AppService;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AnimationTools;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Dialogs;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.Intents;
import com.zennera.geofencing.lib_zennera.androidz.interfaces.IImageFactory;
import com.zennera.geofencing.lib_zennera.androidz.ui.fragments.NavigatedFormPagerFragment;
import com.zennera.geofencing.lib_zennera.androidz.ui.views.pager.ImageTitledPager;
import com.zennera.geofencing.lib_zennera.androidz.ui.views.pager.RegisterViewPager;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.ui.fragment.register.FinalRegisterFragment;
import com.zennera.geofencing.ui.fragment.register.FirstRegisterFragmentForm;
import com.zennera.geofencing.ui.fragment.register.PlanRegisterFragment;
import com.zennera.geofencing.ui.fragment.register.SecondRegisterFragment;
import com.zennera.geofencing.ui.fragment.register.ThirdRegisterFragment;
import com.zennera.geofencing.ui.other.AppDialogs;

import com.squareup.picasso.Picasso;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity {

    private ViewHolder views;

    @Override
    public void onBackPressed() {
        // Asks for confirmation; on yes, MainActivity is started again unless the success screen
        // has already been shown, and then this screen closes.
        new Dialogs(this).show(AppDialogs.createYesCancelDialog(this, "Are you sure you want to exit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        if (!FinalRegisterFragment.isSuccessShown(RegisterActivity.this))
                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));

                        // Calls the base class's back handling directly, skipping this override so
                        // the dialog is not shown a second time.
                        RegisterActivity.super.onBackPressed();

                    }
                }));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        // Uses the application context, not the activity, for the shared service setup.
        AppServiceFactory.init(getApplicationContext());
        View rootView = findViewById(R.id.main_root);
        this.views = new ViewHolder(rootView);
        setupPager();

        // From here on the footer's visibility follows the soft keyboard; see
        // KeyboardVisibilityChanged.
        KeyboardVisibilityEvent.INSTANCE.setEventListener(this, new KeyboardVisibilityChanged());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupPager() {
        views.pager.setAdapter(new RegisterFragmentAdapter(getSupportFragmentManager()));
        views.pager.setPagingEnabled(false);
        views.pager.setupNavigationButtons(views.nextButton, views.backButton, "Done", new RegisterListener());
        views.footer.setOnClickListener(new FooterClickListener());
        setupPagerTitles();
        views.pager.setOnPageChangeListener(new PageChangeListener());
    }

    private void setupPagerTitles() {
        ImageTitledPager imagePager=new ImageTitledPager(new ImageFactory(), views.headerImage);
        // Four header images, one per page; the first two pages share the same image.
        imagePager.setResourceIds(R.drawable.register_header_1, R.drawable.register_header_1,
                 R.drawable.register_header_2, R.drawable.register_header_3);

        views.pager.setImageTitle(imagePager);

        // Feature texts indexed by page position, which the pager binds to featureText.
        String[] pagerTexts = {"", "10+ Features & more ", "2 ways to track employees", "All Data is securely stored in a cloud","guarantee orderliness and controlled environment"};
        views.pager.bindPageTitles(views.featureText, pagerTexts);
    }


    /**
     * Looks up the wizard's views once from the root layout; setFooterVisible fades the footer and
     * uses GONE when hidden, so it takes no layout space.
     */
    private static class ViewHolder {
        public RegisterViewPager pager;
        public Button backButton;
        public Button nextButton;
        public ImageView headerImage;
        public ProgressBar progressBar;
        public RelativeLayout footer;
        public TextView planNameText;
        public TextView featureText;
        public View indicator;

        public void setFooterVisible(boolean visible) {
            AnimationTools.animateVisibility(footer, visible, AnimationTools.AnimationType.FADE, View.GONE);
        }

        public ViewHolder(View rootView) {
            pager = rootView.findViewById(R.id.register_pager);
            backButton = rootView.findViewById(R.id.register_back);
            nextButton = rootView.findViewById(R.id.register_next);
            headerImage = rootView.findViewById(R.id.register_header);
            progressBar = rootView.findViewById(R.id.register_progress);
            footer = rootView.findViewById(R.id.register_footer);
            planNameText = rootView.findViewById(R.id.register_plan_name);
            featureText = rootView.findViewById(R.id.register_feature_text);
            indicator = rootView.findViewById(R.id.register_indicator);

        }
    }


    private class RegisterListener implements View.OnClickListener {
        public RegisterListener() {
        }

        @Override
        public void onClick(View view) {
            AndroidTools.hideKeyboard(RegisterActivity.this);
            FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) views.pager.getAdapter();
            HashMap<String, String> allValues = new HashMap<>();
            // Walks every page, including ones not yet shown, since getItem returns the adapter's
            // kept instances; on a duplicate key a later page overwrites an earlier one.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                NavigatedFormPagerFragment fragment = (NavigatedFormPagerFragment) pagerAdapter.getItem(i);
                HashMap<String, Object> pageValues = fragment.collectFormValues();
                for (String s : pageValues.keySet()) {
                    // Each value is turned into text with toString, so every page must return
                    // non-null values for its keys.
                    allValues.put(s, pageValues.get(s).toString());
                }
            }

            final Dialogs dialogs = new Dialogs(RegisterActivity.this);
            dialogs.showProgress("Registering...");

            // A key no page provides comes through here as a null argument.
            AppService.getInstance().registerCompany(
                    allValues.get("cpName"),
                    allValues.get("country"),
                    allValues.get("domainId"),
                    allValues.get("username"),
                    allValues.get("email"),
                    allValues.get("pass"),
                    allValues.get("planId"),
                    allValues.get("phone"),
                    "34.437295",
                    "35.830769",
                    new Action<Boolean>() {
                        @Override
                        public void accept(Boolean success) {
                            // The progress dialog is closed before the result screen is shown, for
                            // success and failure alike.
                            dialogs.dismiss();
                            FinalRegisterFragment.showSuccess(RegisterActivity.this, success);


                        }
                    }
            );

        }


    }

    private class PageChangeListener extends RegisterViewPager.SimpleListener {
        /**
         * Last page index reported by onPageScrolled; it is -1 until the first scroll.
         */
        private int previousPosition = -1;

        public PageChangeListener() {
        }

        @Override
        public void onFirstPage() {
            super.onFirstPage();
            views.progressBar.setVisibility(View.GONE);

            views.indicator.setVisibility(View.GONE);
        }

        @Override
        public void onLastPage() {
            super.onLastPage();
        }

        @Override
        public void onMiddlePage(int position) {
            super.onMiddlePage(position);

            views.indicator.setVisibility(View.VISIBLE);

            // The plan page (index 0) holds the chosen plan, so its form values are read on every
            // middle page to fill the plan name.
            FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) views.pager.getAdapter();
            NavigatedFormPagerFragment fragment = (NavigatedFormPagerFragment) fragmentPagerAdapter.getItem(0);
            HashMap<String, Object> planSelected = fragment.collectFormValues();

            // At position 0, or when the plan form has no planName, the text is left unchanged.
            if (position > 0 && planSelected != null && planSelected.get("planName") != null)
                views.planNameText.setText(planSelected.get("planName").toString());

        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            super.onPageScrolled(i, v, i1);
            previousPosition = i;
        }

        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
            // Example: leaving page 1 for page 0 with previousPosition 1 hides the keyboard, then
            // i == 0 hides the footer; going from 0 to 1 shows the footer again.
            if (previousPosition > i && previousPosition == 1) {
                AndroidTools.hideKeyboard(RegisterActivity.this);
            }

            if (i == 0) {
                views.setFooterVisible(false);
            } else if (i == 1 && previousPosition == 0) {
                views.setFooterVisible(true);
            }
        }
    }

    private class FooterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Page 1 maps to FIRST, page 2 to SECOND, and every other page, 0 and 3 included, to
            // THIRD.
            int selectedPosition = views.pager.getCurrentItem();
            LearnMoreButtonClicked.WEB_PATH path;
            switch (selectedPosition) {
                case 1:
                    path = LearnMoreButtonClicked.WEB_PATH.FIRST;
                    break;
                case 2:
                    path = LearnMoreButtonClicked.WEB_PATH.SECOND;
                    break;
                default:
                    path = LearnMoreButtonClicked.WEB_PATH.THIRD;
                    break;
            }

            new LearnMoreButtonClicked(RegisterActivity.this, path).onClick(view);
        }
    }


    /**
     * fit() makes Picasso resize the image to the ImageView's measured size before showing it.
     */
    private class ImageFactory implements IImageFactory {
        @Override
        public void loadImage(ImageView img, Object imgId) {
            // a Uri is loaded as is, anything else is taken as a drawable resource id
            (imgId instanceof Uri ? Picasso.with(getApplicationContext()).load((Uri) imgId)
                    : Picasso.with(getApplicationContext()).load((Integer) imgId)).fit().into(img);
        }
    }

    private class KeyboardVisibilityChanged implements KeyboardVisibilityEventListener {
        @Override
        public void onVisibilityChanged(boolean isOpen) {
            // On page 0 the footer is already hidden, so the keyboard leaves it alone there; on
            // other pages it fades out while the keyboard is open and back in once it closes.
            if (views.pager.getCurrentItem() != 0)
                AnimationTools.animateVisibility(views.footer, !isOpen, AnimationTools.AnimationType.FADE, View.GONE);
        }
    }

    /**
     * Opens the address of its WEB_PATH through Intents.openUrl, using the activity it was built
     * with to start that intent.
     */
    public static class LearnMoreButtonClicked implements View.OnClickListener {
        private WEB_PATH path;
        private Activity activity;

        public enum WEB_PATH {
            FIRST( "https://docs.example/guide/en/features.php"),
            SECOND("https://docs.example/guide/en/features.php"),
            THIRD("https://docs.example/guide/en/features.php"),
            FORTH("https://docs.example/guide/en/features.php");

            /**
             * Address for this constant, returned by getUrl.
             */
            String url;

            public String getUrl() {
                return url;
            }

            WEB_PATH(String url) {
                this.url = url;
            }
        }

        public LearnMoreButtonClicked(Activity activity, WEB_PATH path) {
            this.path = path;
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.startActivity(Intents.openUrl(this.path.getUrl()));
        }

    }

    public class RegisterFragmentAdapter extends FragmentPagerAdapter {
        /**
         * The fragments are created once with the adapter, so getItem always returns the same
         * instances and their form state survives paging. A page that the fragment manager restored
         * (after a turn of the device) takes the place of its new instance once the pager shows it.
         */
        public NavigatedFormPagerFragment[] fragments = new NavigatedFormPagerFragment[]{
                new PlanRegisterFragment(),
                new FirstRegisterFragmentForm(),
                new SecondRegisterFragment(),
                new ThirdRegisterFragment()
        };


        public RegisterFragmentAdapter(FragmentManager fm) {
            super(fm);
            // Runs in the constructor so the initial fragment instances carry their actions before
            // the pager shows them.
            attachRequests();
        }

        private void attachRequests() {
            Action<Boolean> loadingRequest = new LoadingRequest();
            Action<Void> nextRequest = new MoveForwardRequest();

            for (NavigatedFormPagerFragment fragment : fragments) {
                // The same two action objects are shared by every page: successAction toggles the
                // progress bar and failureAction moves the pager forward.
                fragment.actionRequest.successAction = loadingRequest;
                fragment.actionRequest.failureAction = nextRequest;
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may hand back a restored fragment here instead of the one in
            // the array.
            NavigatedFormPagerFragment fragment = (NavigatedFormPagerFragment) super.instantiateItem(container, position);
            // A restored fragment never got its actions from attachRequests, so it takes over the
            // actionRequest of the array's instance.
            fragment.actionRequest = fragments[position].actionRequest;
            // Replacing the entry keeps getItem, and with it RegisterListener and onMiddlePage,
            // reading the fragment that is on screen.
            fragments[position] = fragment;
            return fragment;
        }

        private class MoveForwardRequest implements Action<Void> {
            @Override
            public void accept(Void aVoid) {
                views.pager.goToNextPage();
            }
        }

        private class LoadingRequest implements Action<Boolean> {
            @Override
            public void accept(Boolean flag) {
                // INVISIBLE rather than GONE keeps the progress bar's space in the layout while it
                // is hidden.
                views.progressBar.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }
}
