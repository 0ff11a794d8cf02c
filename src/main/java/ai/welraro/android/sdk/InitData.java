package ai.welraro.android.sdk;

import ai.welraro.android.sdk.util.ImageLoader2;

import android.app.Application;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings passed to the library at start-up. Only the image loader is required. The option list
 * is the builder's own list, not a copy.
 */
@Keep
public class InitData {

    private final Application application;
    private final boolean isDebugEnabled;
    private final ImageLoader2 imageService;
    private final String languagePreference;
    private final String baseUrl;
    private final int notificationSound;
    private final boolean isVoiceEnabled;
    private final boolean useNativeTTS;
    private final List<ApiOptions> apiOptionsList;

    @Keep
    public static final class Builder {

        Application application;
        boolean isDebugEnabled;
        ImageLoader2 imageService;
        String languagePreference;
        String baseUrl;
        int notificationSound;
        List<ApiOptions> apiOptionsList;
        /**
         * Voice support and native TTS both default to false.
         */
        boolean isVoiceEnabled, useNativeTTS;

        /**
         * Constructor of Builder object.
         *
         * @param application Application object
         */
        public Builder(Application application) {
            this.application = application;
            isDebugEnabled = false;
        }

        /**
         * <p>
         * Optional parameter. Use this when you want to add request specific network options.
         * </p>
         *
         * @param apiOptions {@link ApiOptions} object which includes expected request options.
         * @return {@link Builder}
         */
        public Builder apiOptions(ApiOptions apiOptions) {
            // Created on first use. If apiOptionsList() set a list earlier, entries are added to
            // that same caller-owned list.
            if (null == apiOptionsList) {
                apiOptionsList = new ArrayList<>();
            }
            apiOptionsList.add(apiOptions);
            return this;
        }

        /**
         * <p>
         * Optional parameter. Use this when you want customization for request specific network options.
         * </p>
         *
         * @param apiOptionsList List of type {@link ApiOptions} object which includes expected request specific options.
         * @return {@link Builder}
         */
        public Builder apiOptionsList(List<ApiOptions> apiOptionsList) {
            // Replaces any options added earlier through apiOptions(). Passing null drops them
            // all.
            this.apiOptionsList = apiOptionsList;
            return this;
        }

        /**
         * <p>
         * Optional parameter. Base url to be used for the API calls.
         * </p>
         *
         * @param url base url to be used for APIs
         * @return {@link Builder}
         */
        public Builder baseUrl(String url) {
            this.baseUrl = url;
            return this;
        }

        /**
         * Creates an {@link InitData} object and assigns all the values
         * to it.
         *
         * @return instance of {@link InitData}
         */
        public InitData build() {
            // This is the only required field. Unset fields stay null, false or 0.
            if (imageService == null) {
                throw new WelraroException("Please mention Glide or Picasso as a image loading service");
            }
            return new InitData(this);
        }

        /**
         * <p>
         * Optional parameter. Enable WelraroLib's debug mode logging.
         * By default this is false.
         * </p>
         *
         * @param isDebugEnabled true or false
         * @return {@link Builder}
         */
        public Builder debugEnabled(boolean isDebugEnabled) {
            this.isDebugEnabled = isDebugEnabled;
            return this;
        }

        public Builder enableVoiceSupport(boolean enableVoiceSupport) {
            isVoiceEnabled = enableVoiceSupport;
            return this;
        }

        /**
         * <p>
         * Image Service to be used when load image urls.
         * </p>
         *
         * @param imageService ImageService instance of type {@link ImageLoader2}
         * @return {@link Builder}
         */
        public Builder imageLoadingService(ImageLoader2 imageService) {
            this.imageService = imageService;
            return this;
        }

        /**
         * <p>
         * Optional parameter. Default language preference that you want to set,
         * given as a language code. Surrounding whitespace is trimmed.
         * </p>
         *
         * @param languagePreference language code
         * @return {@link Builder}
         */
        public InitData.Builder languagePreference(String languagePreference) {
            // A null code throws NullPointerException from trim().
            this.languagePreference = languagePreference.trim();
            return this;
        }

        /**
         * Optional parameter which will set the notification sound for the app.
         *
         * @param notificationSound notification sound setting
         * @return {@link Builder}
         */
        public Builder notificationSound(int notificationSound) {
            this.notificationSound = notificationSound;
            return this;
        }

        /**
         * Use this to set Native TTS {@link android.speech.tts.TextToSpeech} as Text-to-speech engine.
         * @param useNativeTTS true or false
         * @return {@link Builder}
         */
        public Builder useNativeTTS(boolean useNativeTTS) {
            this.useNativeTTS = useNativeTTS;
            return this;
        }
    }

    /**
     * Package-private, so instances come only from Builder.build().
     */
    InitData(final InitData.Builder builder) {
        this.application = builder.application;
        this.baseUrl = builder.baseUrl;
        this.isDebugEnabled = builder.isDebugEnabled;
        this.notificationSound = builder.notificationSound;
        this.imageService = builder.imageService;
        this.languagePreference = builder.languagePreference;
        this.isVoiceEnabled = builder.isVoiceEnabled;
        this.useNativeTTS = builder.useNativeTTS;
        this.apiOptionsList = builder.apiOptionsList;
    }

    /**
     * Provides the apiOptionsList object which includes expected request specific options.
     *
     * @return apiOptionsList object of {@link ApiOptions}
     */
    public List<ApiOptions> getApiOptionsList() {
        return apiOptionsList;
    }

    /**
     * Provides the application object.
     *
     * @return application instance of {@link Application}.
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Provides the base url to be used for APIs.
     *
     * @return base url of APIs.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Provides the ImageService object which is used to load images to the application.
     *
     * @return imageService object of {@link ImageLoader2}
     */
    public ImageLoader2 getImageService() {
        return imageService;
    }

    /**
     * Language got from the builder that we use in the library.
     *
     * @return language code
     */
    public String getLanguagePreference() {
        return languagePreference;
    }

    /**
     * Provides the notification sound setting.
     *
     * @return notification sound setting.
     */
    public int getNotificationSound() {
        return notificationSound;
    }

    /**
     * Provides the debug boolean value. True or false.
     *
     * @return isDebugEnabled true or false.
     */
    public boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    public boolean shouldUseNativeTTS() {
        return useNativeTTS;
    }
}
