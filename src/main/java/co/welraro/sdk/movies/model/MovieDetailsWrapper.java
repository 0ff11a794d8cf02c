/*
 * Models a nested reply: movie, then dates, then venues, then sessions. Only the three lower
 * levels are Parcelable, so one date, with its venues and their sessions, can travel between
 * screens as a single Parcel; the wrapper and Movie cannot. Each Parcelable reads its fields in
 * the order it writes them and carries the next level as a typed list through that level's
 * CREATOR.
 */
package co.welraro.sdk.movies.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reply of the movie details link: the movie with its show dates, each date with its venues, each
 * venue with its sessions. When no movie data is available the server's message is in
 * error_message.
 */
public class MovieDetailsWrapper {

    private Movie movie;
    private String error_message;

    public Movie getMovie() {
        return movie;
    }

    public String getErrorMessage() {
        return error_message;
    }

    /**
     * Not Parcelable: to pass show data between screens, send its Date entries rather than the
     * Movie.
     */
    public static class Movie {
        private String name;
        private String rating;
        private String trailer_url;
        private ArrayList<Date> dates;

        public String getName() {
            return name;
        }

        public String getRating() {
            return rating;
        }

        public String getTrailerUrl() {
            return trailer_url;
        }

        public ArrayList<Date> getDates() {
            return dates;
        }
    }

    /**
     * One show date and the venues showing the movie on it.
     */
    public static class Date implements Parcelable {
        private String date;
        private ArrayList<Venue> venues;

        /**
         * This public no-arg constructor and the setters let a Date be built by hand. Venue and
         * Session offer neither, so this class has no other way to create them than from a Parcel.
         */
        public Date() {
        }

        protected Date(Parcel in) {
            date = in.readString();
            // createTypedArrayList rebuilds the list that writeTypedList wrote, each element
            // through Venue.CREATOR. A null list, once written, reads back as null.
            venues = in.createTypedArrayList(Venue.CREATOR);
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public ArrayList<Venue> getVenues() {
            return venues;
        }

        public void setVenues(ArrayList<Venue> venues) {
            this.venues = venues;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(date);
            // Writes the venue count and then each venue through its own writeToParcel, which in
            // turn writes its sessions, so one call flattens the whole date tree.
            dest.writeTypedList(venues);
        }

        public static final Creator<Date> CREATOR = new Creator<Date>() {
            @Override
            public Date createFromParcel(Parcel in) {
                return new Date(in);
            }

            @Override
            public Date[] newArray(int size) {
                return new Date[size];
            }
        };
    }

    /**
     * A theatre, its distance text (e.g. "2.5 km") and its sessions on one date.
     */
    public static class Venue implements Parcelable {
        private String name;
        private String distance;
        private ArrayList<Session> sessions;

        protected Venue(Parcel in) {
            name = in.readString();
            distance = in.readString();
            // Must stay third to match writeToParcel; read earlier, the name and distance strings
            // would come from the wrong slots.
            sessions = in.createTypedArrayList(Session.CREATOR);
        }

        public String getName() {
            return name;
        }

        public String getDistance() {
            return distance;
        }

        public ArrayList<Session> getSessions() {
            return sessions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(distance);
            dest.writeTypedList(sessions);
        }

        public static final Creator<Venue> CREATOR = new Creator<Venue>() {
            @Override
            public Venue createFromParcel(Parcel in) {
                return new Venue(in);
            }

            @Override
            public Venue[] newArray(int size) {
                return new Venue[size];
            }
        };
    }

    /**
     * One show time ("HHmm"), whether it can still be booked, and its booking link.
     */
    public static class Session implements Parcelable {
        private String time;
        private boolean bookable;
        private String url;

        protected Session(Parcel in) {
            time = in.readString();
            // bookable travels as a byte: 1 is true and 0 is false, and any non-zero byte reads
            // back as true.
            bookable = in.readByte() != 0;
            url = in.readString();
        }

        public String getTime() {
            return time;
        }

        public boolean isBookable() {
            return bookable;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(time);
            // The write order time, bookable, url must equal the read order in the Parcel
            // constructor.
            dest.writeByte((byte) (bookable ? 1 : 0));
            dest.writeString(url);
        }

        public static final Creator<Session> CREATOR = new Creator<Session>() {
            @Override
            public Session createFromParcel(Parcel in) {
                return new Session(in);
            }

            @Override
            public Session[] newArray(int size) {
                return new Session[size];
            }
        };
    }
}
