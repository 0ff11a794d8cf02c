/*
 * Holds the fixed table from colon-wrapped emoji tokens to drawable resource ids that EmojiLoader
 * reads when it renders or strips text. The private key strings are referenced nowhere but the
 * table, and the table is the class's only shared state, readable within the package. EmojiLoader
 * lowercases each matched token before lookup, so a key is reachable only if it is lowercase and
 * made of letters, digits and underscores between two colons. Keys ending in "_mono:" are the ones
 * EmojiLoader tints when it is given a tint color.
 */
package co.welraro.sdk.emoji;

import co.welraro.sdk.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class EmojiConstants {

    /**
     * Generic and single-color keys. Whether a token is tinted depends only on the key's "_mono:"
     * suffix, not on the drawable name: ":medicine_mono:" maps to emo_medicine yet is tinted,
     * while ":rating:" and ":people:" are not.
     */
    private static final String KEY_EMOJI_ZOMATO = ":zomato:";
    private static final String KEY_EMOJI_RATING = ":rating:";
    private static final String KEY_EMOJI_RUPEE = ":rupee_mono:";
    private static final String KEY_EMOJI_AIRPLANE_MONO = ":aeroplane_mono:";
    private static final String KEY_FOOD_MONO = ":food_mono:";
    private static final String KEY_BUS_MONO = ":bus_mono:";
    private static final String KEY__PHONE_MONO = ":phone_mono:";
    private static final String KEY_TRAIN_MONO = ":train_mono:";
    private static final String KEY_SHOPPING_CART_MONO = ":shopping_cart_mono:";
    private static final String KEY_HOTEL_BED_MONO = ":hotel_bed_mono:";
    private static final String KEY_PICK_DROP_MONO = ":pick_up_and_drop_mono:";
    private static final String KEY_POWER_MONO = ":power_mono:";
    private static final String KEY_SPANNER_MONO = ":spanner_mono:";
    private static final String KEY_EMOJI_FLIPKART_MONO = ":flipkart_mono:";
    private static final String KEY_MEDS_MONO = ":medicine_mono:";
    private static final String KEY_AEROPLANE_MULTIPLE_MONO = ":aeroplane_multiple_mono:";
    private static final String KEY_AEROPLANE_45DEG_MONO = ":aeroplane_45degree_mono:";
    private static final String KEY_CUISINE_MONO = ":cuisine_and_dish_mono:";
    private static final String KEY_CAB_MONO = ":cab_mono:";
    private static final String KEY_COURIER_MONO = ":courier_mono:";
    private static final String KEY_MOVIES_MONO = ":movies_mono:";
    /**
     * Despite the PLACE_HOLDER names, these keys end in "_mono:", so their drawables get the tint
     * like the other single-color icons.
     */
    private static final String KEY_RECEIPT_PLACE_HOLDER = ":receipt_mono:";
    private static final String KEY_TRAVEL_PLACE_HOLDER = ":travel_mono:";
    private static final String KEY_EMOJI_MYNTRA = ":myntra:";
    private static final String KEY_PEOPLE = ":people:";
    private static final String KEY_OLD_TODO = ":old_to_do:";
    private static final String KEY_NEW_TODO = ":new_to_do:";

    /**
     * Brand logo keys; none of them ends in "_mono:", so their drawables keep their own colors.
     */
    private static final String KEY_EMOJI_JETAIRWAYS = ":jetairways:";
    private static final String KEY_EMOJI_INDIGO = ":indigo:";
    private static final String KEY_EMOJI_AIRASIA = ":airasia:";
    private static final String KEY_EMOJI_VISTARA = ":vistara:";
    private static final String KEY_EMOJI_ETIHAD = ":etihad:";
    private static final String KEY_EMOJI_AIRINDIA = ":airindia:";
    private static final String KEY_EMOJI_TAJAIR = ":tajair:";
    private static final String KEY_EMOJI_GOAIR = ":goair:";
    private static final String KEY_EMOJI_SPICEJET = ":spicejet:";
    private static final String KEY_EMOJI_AIRCOSTA = ":aircosta:";
    private static final String KEY_EMOJI_CLEARTRIP = ":cleartrip:";
    private static final String KEY_EMOJI_SAVAARI = ":savaari:";
    private static final String KEY_EMOJI_GOIBIBO = ":goibibo:";
    private static final String KEY_EMOJI_AMAZON = ":amazon:";
    private static final String KEY_EMOJI_SNAPDEAL = ":snapdeal:";
    private static final String KEY_EMOJI_FLIPKART = ":flipkart:";
    private static final String KEY_EMOJI_JABONG = ":jabong:";
    private static final String KEY_EMOJI_PAYTM = ":paytm:";
    private static final String KEY_EMOJI_URBANCLAP = ":urbanclap:";
    private static final String KEY_EMOJI_TIMESAVERZ = ":timesaverz:";
    private static final String KEY_GREEN_THUMB = ":green_thumb:";
    private static final String KEY_EMOJI_OLA = ":ola:";
    private static final String KEY_EMOJI_UBER = ":uber:";
    private static final String KEY_EMOJI_SWIGGY = ":swiggy:";
    private static final String KEY_EMOJI_FOODPANDA = ":foodpanda:";
    private static final String KEY_EMOJI_BOOKMYSHOW = ":bookmyshow:";
    private static final String KEY_EMOJI_WELRARO = ":welraro:";

    /**
     * Built once at class load by an anonymous HashMap subclass whose initializer block fills it,
     * then wrapped unmodifiable, so any later put or remove throws UnsupportedOperationException.
     * A lookup of an absent token returns null, which EmojiLoader treats as unknown and deletes
     * from the text. A key constant has no effect until it is put here. If two keys had the same
     * string, the later put would win silently, so each new key needs distinct text.
     */
    static final Map<String, Integer> EMOJI = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            // Values are R.drawable ids that EmojiLoader passes to ContextCompat.getDrawable.
            // Entry order carries no meaning because HashMap keeps none.
            put(KEY_EMOJI_ZOMATO, R.drawable.emo_zomato);
            put(KEY_EMOJI_RATING, R.drawable.ic_star);
            put(KEY_EMOJI_RUPEE, R.drawable.emo_rupee);
            put(KEY_EMOJI_AIRPLANE_MONO, R.drawable.aeroplane_mono);
            put(KEY_FOOD_MONO, R.drawable.food_mono);
            put(KEY_BUS_MONO, R.drawable.bus_mono);
            put(KEY__PHONE_MONO, R.drawable.smartphone_mono);
            put(KEY_TRAIN_MONO, R.drawable.train_mono);
            put(KEY_SHOPPING_CART_MONO, R.drawable.shopping_cart_mono);
            put(KEY_HOTEL_BED_MONO, R.drawable.hotel_bed_mono);
            put(KEY_PICK_DROP_MONO, R.drawable.pick_drop_mono);
            put(KEY_POWER_MONO, R.drawable.power_mono);
            put(KEY_SPANNER_MONO, R.drawable.spanner_mono);
            // A brand's single-color icon sits under its own "_mono:" key, separate from the same
            // brand's full-color key further down, so the two render differently.
            put(KEY_EMOJI_FLIPKART_MONO, R.drawable.emo_flipkart_mono);
            put(KEY_MEDS_MONO, R.drawable.emo_medicine);
            put(KEY_AEROPLANE_MULTIPLE_MONO, R.drawable.emo_aeroplane_multi);
            put(KEY_AEROPLANE_45DEG_MONO, R.drawable.emo_aeroplane_45deg);
            put(KEY_CUISINE_MONO, R.drawable.emo_cuisine_mono);
            put(KEY_CAB_MONO, R.drawable.emo_cab_mono);
            put(KEY_COURIER_MONO, R.drawable.emo_courier_mono);
            put(KEY_MOVIES_MONO, R.drawable.emo_movie_mono);

            put(KEY_EMOJI_JETAIRWAYS, R.drawable.emo_jetairways);
            put(KEY_EMOJI_INDIGO, R.drawable.emo_indigo);
            put(KEY_EMOJI_AIRASIA, R.drawable.emo_airasia);
            put(KEY_EMOJI_VISTARA, R.drawable.emo_vistara);
            put(KEY_EMOJI_ETIHAD, R.drawable.emo_etihad);
            put(KEY_EMOJI_AIRINDIA, R.drawable.emo_airindia);
            put(KEY_EMOJI_TAJAIR, R.drawable.emo_tajair);
            put(KEY_EMOJI_GOAIR, R.drawable.emo_goair);
            put(KEY_EMOJI_SPICEJET, R.drawable.emo_spicejet);
            put(KEY_EMOJI_AIRCOSTA, R.drawable.emo_aircosta);
            put(KEY_EMOJI_CLEARTRIP, R.drawable.emo_cleartrip);
            put(KEY_EMOJI_SAVAARI, R.drawable.emo_savaari);
            put(KEY_EMOJI_GOIBIBO, R.drawable.emo_goibibo);
            put(KEY_EMOJI_AMAZON, R.drawable.emo_amazon);
            put(KEY_EMOJI_SNAPDEAL, R.drawable.emo_snapdeal);
            put(KEY_EMOJI_MYNTRA, R.drawable.emo_myntra);
            put(KEY_EMOJI_FLIPKART, R.drawable.ic_flipkart);
            put(KEY_EMOJI_JABONG, R.drawable.emo_jabong);
            put(KEY_EMOJI_PAYTM, R.drawable.emo_paytm);
            put(KEY_EMOJI_URBANCLAP, R.drawable.emo_urbanclap);
            put(KEY_EMOJI_TIMESAVERZ, R.drawable.emo_timesaverz);
            put(KEY_EMOJI_OLA, R.drawable.emo_ola);
            put(KEY_EMOJI_UBER, R.drawable.emo_uber);

            // Mixed entries: the two "_mono:" keys here are tinted, while the rest draw in their
            // own colors.
            put(KEY_RECEIPT_PLACE_HOLDER, R.drawable.emo_reciept_mono);
            put(KEY_TRAVEL_PLACE_HOLDER, R.drawable.emo_travel_mono);
            put(KEY_PEOPLE, R.drawable.ic_people);
            put(KEY_OLD_TODO, R.drawable.emo_old_to_do);
            put(KEY_NEW_TODO, R.drawable.emo_new_to_do);
            put(KEY_EMOJI_BOOKMYSHOW, R.drawable.emo_bookmyshow);
            put(KEY_GREEN_THUMB, R.drawable.ic_thumb_hand);
        }
    });
}
