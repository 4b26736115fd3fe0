/*
 * Gson parses a reply into two lists: the "data" array becomes AdminCollection entries and the
 * "slider" array becomes SliderModel entries. The getters hand back the stored lists themselves.
 */
package org.valbelor.models.responseModels.homeModels.collection;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.browse.SliderModel;

public class GroupedCollectionResponseModel extends BaseApiResponse {
    /**
     * Unlike sliderList, this has no initializer, so a missing data key leaves it null and callers
     * need a null check before iterating.
     */
    @SerializedName("data")
    private ArrayList<AdminCollection> adminCollection;

    @SerializedName("slider")
    private ArrayList<SliderModel> sliderList = new ArrayList<>();

    public ArrayList<AdminCollection> getAdminCollection() {
        return adminCollection;
    }

    public void setAdminCollection(ArrayList<AdminCollection> adminCollection) {
        this.adminCollection = adminCollection;
    }

    public ArrayList<SliderModel> getSliderList() {
        return sliderList;
    }

    public void setSliderList(ArrayList<SliderModel> sliderList) {
        this.sliderList = sliderList;
    }
}
