/*
 * Pages a list of image URLs as one CarouselImagesFragment per URL for the detail screen's
 * ViewPager, taking the URLs either as a JSON array of strings or as a ready list. It keeps the
 * fragment created most recently so the activity can reach its ImageView for sharing.
 */
package co.welraro.sdk.messaging;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class CarouselDetailAdapter extends FragmentStatePagerAdapter {

    JsonArray imagesArray = new JsonArray();
    String productObject;
    private List<String> imagesList;
    Fragment fragment;

    /**
     * Every array element must be a JSON primitive, because getAsString throws for nested objects
     * or arrays.
     */
    public CarouselDetailAdapter(final FragmentManager fm, final JsonArray jsonArray, String object) {
        super(fm);
        this.imagesArray = jsonArray;
        this.productObject = object;
        this.imagesList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            this.imagesList.add(element.getAsString());
        }
    }

    public CarouselDetailAdapter(final FragmentManager fm, List<String> imagesList) {
        super(fm);
        this.imagesList = imagesList;
    }


    @Override
    public Fragment getItem(final int position) {
        // Remembered so getImageView can reach it; it is the page the pager asked for last, which
        // may be a neighbour it is preloading.
        fragment = CarouselImagesFragment.getInstance(imagesList, position);
        return fragment;
    }


    @Override
    public int getCount() {
        return imagesList.size();
    }


    /**
     * Fails before any page has been created, because fragment is still null, and returns null
     * until that fragment's view exists.
     */
    public ImageView getImageView() {
        return ((CarouselImagesFragment) fragment).getIv();
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the default, which treats existing pages as unchanged, so pages are not
        // recreated on notifyDataSetChanged.
        return super.getItemPosition(object);
    }

}
