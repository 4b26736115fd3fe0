package org.valbelor.views.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.valbelor.R;
import org.valbelor.models.responseModels.other.WalkthroughDataModel;

/**
 * One walkthrough page that shows a single image taken from its WalkthroughDataModel.
 */
public class WalkthroughFragment extends Fragment {
    private View view;
    private Context context;
    private ImageView img_walkthrough;

    /**
     * Must be called before the fragment is added. The image id is kept in the arguments, so a
     * page that the pager restores from its saved state still shows its image.
     */
    public void setWalkthroughData(WalkthroughDataModel walkthroughDataModel) {
        Bundle arguments = new Bundle();
        arguments.putInt("imageId", walkthroughDataModel.getImageId());
        setArguments(arguments);
    }

    @Override
    public @Nullable View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_walkthrough, container, false);
        initWidgets();
        initWidgetListener();
        return view;
    }

    private void initWidgetListener() {

    }

    private void initWidgets() {
        context = getActivity();
        img_walkthrough = view.findViewById(R.id.img_walkthrough);
        // The model's image id is used directly as a drawable resource id.
        img_walkthrough.setImageResource(getArguments().getInt("imageId"));
    }
}
