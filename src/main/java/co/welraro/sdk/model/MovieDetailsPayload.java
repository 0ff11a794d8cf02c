/*
 * Extends the URL payload with a movie name, a trailer URL and an image URL. These are written to
 * and read from Parcels after the inherited fields, and each is exposed through a getter only.
 */
package co.welraro.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MovieDetailsPayload extends UrlBasedPayload {

    String movie_name;

    String movie_trailer_url;

    String movie_image;

    public String getMovieName() {
        return movie_name;
    }

    public String getMovieTrailerUrl() {
        return movie_trailer_url;
    }

    public String getMovieImageUrl() {
        return movie_image;
    }

    public MovieDetailsPayload() { }

    /**
     * The thumbnail argument is stored as movie_image, which getMovieImageUrl returns, and url
     * goes to the superclass constructor.
     */
    MovieDetailsPayload(String name, String trailerUrl, String thumbnail, String url, String text, String layout) {
        super(url, text, layout);
        this.url = url;
        this.movie_name = name;
        this.movie_trailer_url = trailerUrl;
        this.movie_image = thumbnail;
    }

    protected MovieDetailsPayload(Parcel in) {
        super(in);
        // The three reads follow the order of writeToParcel: name, trailer URL, image. Adding a
        // field means changing both methods at the same position.
        this.movie_name = in.readString();
        this.movie_trailer_url = in.readString();
        this.movie_image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.movie_name);
        dest.writeString(this.movie_trailer_url);
        dest.writeString(this.movie_image);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, and newArray supplies typed
     * arrays.
     */
    public static final Parcelable.Creator<MovieDetailsPayload> CREATOR = new Parcelable.Creator<MovieDetailsPayload>() {
        @Override
        public MovieDetailsPayload createFromParcel(Parcel in) {
            return new MovieDetailsPayload(in);
        }

        @Override
        public MovieDetailsPayload[] newArray(int size) {
            return new MovieDetailsPayload[size];
        }
    };
}
