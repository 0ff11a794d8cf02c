package co.welraro.deeplink

import ai.welraro.android.sdk.data.local.DataHelper
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.TaskStackBuilder
import co.welraro.analytics.AnalyticsManager2
import co.welraro.inbox.InboxActivity

class DeepLinkNavigator {
    companion object {
        @JvmStatic
        fun createDeepLinkStack(
            context: Context,
            link: String?,
            metadata: String?
        ): TaskStackBuilder {
            val taskStackBuilder = TaskStackBuilder.create(context)
            taskStackBuilder.addNextIntent(Intent(context, InboxActivity::class.java))

            val deeplinkBuilder = StringBuilder()
            deeplinkBuilder.append("welraro://")
            val emptyLink = link?.isEmpty() ?: false

            if (link != null &&
                !emptyLink &&
                !link.matches(
                    "inbox".toRegex()
                )
            ) {
                deeplinkBuilder.append(link)
                if (metadata?.isNotEmpty() == true) {
                    try {
                        DataHelper.getBusiness(metadata)?.let {
                            if (!it.isActive) return taskStackBuilder
                        }
                        deeplinkBuilder.append("?metadata=$metadata")
                    } catch (exception: NullPointerException) {
                        AnalyticsManager2.getOrCreateInstance().analyticsCallback.logException(exception)
                        return taskStackBuilder
                    }
                }

                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(deeplinkBuilder.toString())

                val packageManager = context.packageManager

                val activities = packageManager.queryIntentActivities(intent, 0)

                // The check keeps an intent that no installed activity can resolve off the stack.
                if (activities.size > 0) {
                    taskStackBuilder.addNextIntent(intent)
                }
            }
            return taskStackBuilder
        }
    }
}
