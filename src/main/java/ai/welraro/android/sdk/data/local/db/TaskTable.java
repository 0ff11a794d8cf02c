/*
 * Turns a TaskModel into a ContentValues row for the task table, with one put per column taken
 * from the model's getters. It keeps no state, so the keys must match the task table's column
 * names.
 */
package ai.welraro.android.sdk.data.local.db;

import ai.welraro.android.sdk.data.local.models.TaskModel;

import android.content.ContentValues;

public final class TaskTable {

    public static ContentValues toContentValues(TaskModel task) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", task.getId());
        contentValues.put("active", task.isActive());
        contentValues.put("business_id", task.getBusinessId());
        contentValues.put("business_name", task.getBusinessName());
        contentValues.put("business_via_name", task.getBusinessViaName());
        contentValues.put("created_at", task.getCreatedAt());
        contentValues.put("form_id", task.getFormId());
        // The two support flags are stored in separate boolean columns, one for the taskbox and
        // one for the tasklist.
        contentValues.put("is_taskbox_supported", task.isTaskboxSupported());
        contentValues.put("is_tasklist_supported", task.isTasklistSupported());
        contentValues.put("modified_at", task.getModifiedAt());
        contentValues.put("location_required", task.isLocationRequired());
        contentValues.put("message", task.getMessage());
        contentValues.put("question", task.getQuestion());
        contentValues.put("relevance", task.getRelevance());
        contentValues.put("short_hand", task.getShortHand());
        // The tasklist_priority column takes its value from getTaskListPriority().
        contentValues.put("tasklist_priority", task.getTaskListPriority());
        contentValues.put("icon_url", task.getIconUrl());

        return contentValues;
    }
}
