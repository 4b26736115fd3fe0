/*
 * Shows one slider image. It reads a Slider from the fragment arguments under the key sliderObj
 * and, if the slider has an image, loads it with Glide into the header view. onCreateView inflates
 * the layout, then reads the argument and finds the view, then fills the image. The steps run in
 * that order because the last one needs both the argument and the view.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import org.valbelor.R;
import org.valbelor.models.responseModels.homeModels.collection.Slider;

public class CollectionSliderFragment extends Fragment {

    View view;
    private Context context;
    private ImageView img_header;

    private Slider sliderModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view=inflater.inflate(R.layout.fragment_slider,container,false);
        initWidgets();
        initWidgetListener();
        setupContentInUI();
        return view;
    }

    private void initWidgets() {
        context=getActivity();
        // getArguments must be non-null and hold a Slider under sliderObj; any other stored type
        // makes this cast throw.
        sliderModel = (Slider) getArguments().getSerializable("sliderObj");
        img_header = view.findViewById(R.id.img_header);
    }

    private void initWidgetListener() {

    }

    private void setupContentInUI() {
        // With no slider or no image nothing is loaded, and the ImageView is left as inflated.
        if (sliderModel!=null && sliderModel.getImage()!=null){
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.transforms(new CenterCrop(), new RoundedCorners(65));
            Glide.with(context)
                    .load(sliderModel.getImage())
                    .into(img_header);
        }
    }
}
