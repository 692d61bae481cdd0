/*
 * Shows one promoted theme: a swipeable deck of its screenshots, its name, and a download button
 * that opens its store page. The factory stores the theme as a Gson JSON string in the arguments,
 * and onCreateView turns it back into promotedItem, from and position before the layout is
 * inflated. onViewCreated runs after that and relies on those fields being set. On a click with a
 * non-empty source, the button records an analytics event and a pending store redirect on the
 * application object. It opens the install URL on every click.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.analytics.TrackedStoreAppInstall;

public class PromotedFragment extends Fragment {
    private PromotedThemesResponse promotedItem;
    private ImageView imageView;
    private int position;
    private String from;
    private static final String ARG_THEME = "theme";
    private static final String ARG_FROM = "from";
    private static final String ARG_POSITION = "position";

    /**
     * The response is stored as a JSON string rather than as a Serializable, and it is rebuilt
     * with Gson in onCreateView.
     */
    public static PromotedFragment newInstance(PromotedThemesResponse promotedThemesResponse, String from, int position) {
        PromotedFragment fragment = new PromotedFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String promotedThemesResponseJSon = gson.toJson(promotedThemesResponse);
        args.putString(ARG_THEME, promotedThemesResponseJSon);
        args.putString(ARG_FROM, from);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // With no arguments, promotedItem stays null, and the adapter's getCount then reports 0
        // screenshots.
        if (args != null) {
            String promotedThemesJSon = args.getString(ARG_THEME);
            Gson gson = new Gson();
            setPromoted(gson.fromJson(promotedThemesJSon, PromotedThemesResponse.class));
            setFromParamValue(args.getString(ARG_FROM));
            setPosition(args.getInt(ARG_POSITION));
        }
        return inflater.inflate(R.layout.fragment_promoted, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SwipeDeck cardStack = (SwipeDeck) view.findViewById(R.id.swipe_deck);
        // The adapter reads promotedItem directly, so the deck shows whatever the field holds each
        // time it asks for items.
        cardStack.setAdapter(new SwipeDeckAdapter());

        TextView tv = (TextView) view.findViewById(R.id.download_theme_text);
        if (tv != null) {
                tv.setText(promotedItem.theme_name);

        }

        Button downloadBtn = (Button) view.findViewById(R.id.download_theme_btn);

        downloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Analytics tagging and the redirect record are skipped when from is null or "",
                // but the store still opens below.
                if (!TextUtils.isEmpty(from)) {
                    Analytics.tagEvent(Analytics.Event.DOWNLOAD_PROMOTED_THEME,
                            new Analytics.ParamValue(Analytics.Param.FROM, from),
                            new Analytics.ParamValue(Analytics.Param.PACKAGE, promotedItem.package_name),
                            new Analytics.ParamValue(Analytics.Param.POSITION, "" + position));

                    // Kept on the application object through setLastAppStoreRedirect, so it
                    // outlives this fragment after the user leaves for the store.
                    TrackedStoreAppInstall app = new TrackedStoreAppInstall();
                    app.setPosition(position);
                    app.setPackageName(promotedItem.package_name);
                    app.setPreviewImage(promotedItem.preview_image);
                    app.setSource(from);

                    ((TB_MainApp) getActivity().getApplication()).setLastAppStoreRedirect(app);
                }

                // Runs outside the if, so the store opens even when from is empty.
                UiUtils.openStoreUrl(promotedItem.install_url, getActivity());


            }
        });
    }

    public class SwipeDeckAdapter extends BaseAdapter {
        /**
         * getActivity() runs when the adapter is built, so it must be built while the fragment is
         * attached, as it is in onViewCreated.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();

        SwipeDeckAdapter() {
        }

        public int getCount() {
            if (promotedItem == null || promotedItem.screenshots == null) {
                return 0;
            } else {
                return promotedItem.screenshots.size();
            }
        }

        public Object getItem(int position) {
            return promotedItem.screenshots.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflating the card and starting the image load happen only when no view is passed in,
         * and the given convertView is returned as it is.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.promoted_item, parent, false);
                // This assignment writes the fragment-wide imageView field, which loadImage reads
                // on the next line, so the two steps must stay in this order.
                imageView = (ImageView) convertView.findViewById(R.id.iv_top_themes);
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.img_progress_bar);
                loadImage(promotedItem.screenshots.get(position), progressBar);
            }
            return convertView;
        }

        void loadImage(String url, final ProgressBar progressBar) {
            // Clears any earlier bitmap before Picasso fills the view with the new one.
            imageView.setImageBitmap(null);
            Picasso.with(getActivity())
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        // On failure the progress bar stays visible, because only onSuccess hides
                        // it.
                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    private void setPromoted(PromotedThemesResponse promoted) {
        this.promotedItem = promoted;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    private void setFromParamValue(String fromParam) {
        this.from = fromParam;
    }
}
