/*
 * Turns a Business model into a ContentValues row, with one put per column, ready for an insert or
 * update through the Android SQLite API. It keeps no state and only reads getters, so the column
 * keys here must match the business table's schema exactly.
 */
package ai.welraro.android.sdk.data.local.db;

import ai.welraro.android.sdk.data.local.models.Business;

import android.content.ContentValues;

public final class BusinessTable {

    public static ContentValues toContentValues(Business business) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("active", business.isActive());
        contentValues.put("created_at", business.getCreatedAt());
        contentValues.put("id", business.getId());
        contentValues.put("image_url", business.getImageUrl());
        contentValues.put("modified_at", business.getModifiedAt());
        contentValues.put("name", business.getName());
        // The model's order is stored under the sort_order column, so the column name and the
        // getter name differ here.
        contentValues.put("sort_order", business.getOrder());
        contentValues.put("preview_text", business.getPreviewText());
        contentValues.put("task_box_header", business.getTaskboxHeader());
        // The use_offline_model column takes the value of useOfflineBotFirst(), so a change to
        // either name must be matched here.
        contentValues.put("use_offline_model", business.useOfflineBotFirst());
        contentValues.put("via_name", business.getViaName());
        contentValues.put("is_sponsored_business", business.isSponsored());
        contentValues.put("hide_branding", business.isBrandingDisabled());
        contentValues.put("branding_url", business.getBrandingUrl());
        contentValues.put("language_code", business.getLanguageCode());
        contentValues.put("language_name", business.getLanguageName());
        // Config is stored as its toString() text, so a null config throws NullPointerException
        // before any row is returned.
        contentValues.put("config", business.getConfig().toString());
        contentValues.put("language_native_name", business.getLanguageNativeName());

        return contentValues;
    }
}
