/*
 * Reads a paged collections reply: slider items, a "data" page of Collection items, and the
 * "next_page_url" value. The lists start empty and nextPageUrl starts null, so missing keys leave
 * those defaults.
 */
package org.valbelor.models.responseModels.homeModels.browse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.collection.Collection;

public class GetAllCollectionResponseModel extends BaseApiResponse {

    @SerializedName("slider")
    private ArrayList<SliderModel> sliderList = new ArrayList<>();

    /**
     * collectionList and nextPageUrl are package-private, so other classes in this package can
     * read or replace them without the accessors.
     */
    @SerializedName("data")
    ArrayList<Collection> collectionList = new ArrayList<>();

    @SerializedName("next_page_url")
    String nextPageUrl = null;

    public ArrayList<SliderModel> getSliderList() {
        return sliderList;
    }

    public void setSliderList(ArrayList<SliderModel> sliderList) {
        this.sliderList = sliderList;
    }

    public ArrayList<Collection> getCollectionList() {
        return collectionList;
    }

    public void setCollectionList(ArrayList<Collection> collectionList) {
        this.collectionList = collectionList;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }
}
