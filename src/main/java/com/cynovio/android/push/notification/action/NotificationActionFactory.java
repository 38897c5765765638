/*
 * Turns the buttons in a push message's rich content into notification actions. createActions
 * reads the button list from the message's rich part and hands it to createActionList, which maps
 * each button's type to one of four builders. Each builder asks NotificationIntentFactory for a
 * PendingIntent carrying the notification id, channel id and message, then wraps it in an action
 * with icon 0. Reply actions also attach a RemoteInput whose result key is a fresh random UUID;
 * the same key goes into the reply intent so the handler can later look up the typed text.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A utility class that provides actions of notification.
 *
 */
public class NotificationActionFactory {

    /**
     * Return actions defined in notification message.
     *
     * @param context  The application context.
     * @param notificationId   The ID of notification.
     * @param notificationChannelId   The channel ID of displaying notification.
     * @param message  The push message (notification).
     * @return Return actions defined in notification message.
     */
    @Nullable
    public static List<NotificationCompat.Action> createActions(@NonNull Context context,
                                                                int notificationId, @Nullable String notificationChannelId,
                                                                @NonNull CynoVioPushMessage message) {
        // A message with no rich part, or a rich part whose button list is null, gives null here,
        // so callers get null rather than an empty list.
        List<ButtonInfo> buttons = getButtons(message);
        if (buttons == null) {
            return null;
        }

        // A non-null but empty button list gives an empty list, not null.
        return createActionList(context, buttons, notificationId, notificationChannelId, message);
    }

    /**
     * Returns actions in button order and never null, though possibly empty. Buttons whose type
     * string ActionType.from does not resolve are skipped; for example, buttons [REPLY, unknown,
     * DISMISS] give two actions. The buttons list itself must not be null, since the loop iterates
     * it directly.
     */
    @NonNull
    public static List<NotificationCompat.Action> createActionList(Context context, List<ButtonInfo> buttons, int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();

        for (ButtonInfo button : buttons) {
            PushAction.ActionType actionType = PushAction.ActionType.from(button.getButtonType());
            if (actionType == null) {
                continue;
            }

            // The action stays null only when the resolved type matches none of the four cases;
            // the check below keeps such entries out of the result.
            NotificationCompat.Action action = null;
            switch (actionType) {
                case REPLY:
                    action = createReplyAction(context, button.getName(), button.getHint(), notificationId, notificationChannelId, message);
                    break;
                case OPEN_URL:
                    action = createOpenUrlAction(context, button.getName(), button.getLink(), notificationId, notificationChannelId, message);
                    break;
                case OPEN_APP:
                    action = createOpenAppAction(context, button.getName(), notificationId, notificationChannelId, message);
                    break;
                case DISMISS:
                    action = createDismissAction(context, button.getName(), notificationId, notificationChannelId, message);
                    break;
            }

            if (action != null) {
                actions.add(action);
            }
        }

        return actions;
    }

    @Nullable
    private static List<ButtonInfo> getButtons(@NonNull CynoVioPushMessage message) {
        RichMessage richMessage = message.getRichMessage();
        if (richMessage == null) {
            return null;
        }

        return richMessage.getButtons();
    }

    /**
     * The key is the name under which the typed text is stored in the result bundle, and the hint
     * is shown as the input field's label.
     */
    @NonNull
    private static RemoteInput createRemoteInput(@NonNull String inputResultKey, @NonNull String hint) {
        return new RemoteInput.Builder(inputResultKey)
                .setLabel(hint)
                .build();
    }

    /**
     * The link goes into the PendingIntent rather than the action, so the tap handler receives it
     * from the intent extras.
     */
    @NonNull
    private static NotificationCompat.Action createOpenUrlAction(@NonNull Context context, @NonNull String title, @NonNull String link,
                                                                 int notificationId, @Nullable String notificationChannelId, @NonNull CynoVioPushMessage message) {
        PendingIntent pendingIntent = NotificationIntentFactory.createOpenUrlIntent(context, link, notificationId, notificationChannelId, message);
        return buildOpenUrlAction(title, pendingIntent);
    }

    @NonNull
    private static NotificationCompat.Action buildOpenUrlAction(@NonNull String title, @NonNull PendingIntent pendingIntent) {
        // Icon 0 means the action carries no icon resource; only the title is shown.
        return new NotificationCompat.Action.Builder(0, title, pendingIntent)
                .build();
    }

    /**
     * Unlike the other builders, this accepts a null PendingIntent. Allowing generated replies
     * lets the system offer suggested responses alongside free text.
     */
    @NonNull
    private static NotificationCompat.Action buildReplyAction(@NonNull String inputResultsKey, @NonNull String title, @NonNull String hint, @Nullable PendingIntent pendingIntent) {
        RemoteInput remoteInput = createRemoteInput(inputResultsKey, hint);

        return new NotificationCompat.Action.Builder(0, title, pendingIntent)
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }

    @NonNull
    private static NotificationCompat.Action createReplyAction(@NonNull Context context, @NonNull String title, @NonNull String hint,
                                                               int notificationId, @Nullable String notificationChannelId, @NonNull CynoVioPushMessage message) {
        // A new key is generated for each reply action, so two reply buttons never share one. The
        // key must be identical in the RemoteInput and the reply intent, because the handler reads
        // the key from the intent extras and then looks up the text under it.
        String key = UUID.randomUUID().toString();
        PendingIntent pendingIntent = NotificationIntentFactory.createReplyIntent(context, key, notificationId, notificationChannelId, message);
        return buildReplyAction(key, title, hint, pendingIntent);
    }

    /**
     * Dismiss, open-app and open-URL actions differ only in the PendingIntent requested from the
     * intent factory; all three are built the same way.
     */
    @NonNull
    private static NotificationCompat.Action createDismissAction(@NonNull Context context, @NonNull String title, int notificationId,
                                                                 @Nullable String notificationChannelId, @NonNull CynoVioPushMessage message) {
        PendingIntent pendingIntent = NotificationIntentFactory.createDismissIntent(context, notificationId, notificationChannelId, message);
        return buildDismissAction(title, pendingIntent);
    }

    @NonNull
    private static NotificationCompat.Action buildDismissAction(@NonNull String title, @NonNull PendingIntent pendingIntent) {
        return new NotificationCompat.Action.Builder(0, title, pendingIntent)
                .build();
    }

    /**
     * No link or hint is needed; the intent factory gets only the ids and the message.
     */
    @NonNull
    private static NotificationCompat.Action createOpenAppAction(@NonNull Context context, @NonNull String title, int notificationId,
                                                                 @Nullable String notificationChannelId, @NonNull CynoVioPushMessage message) {
        PendingIntent pendingIntent = NotificationIntentFactory.createOpenAppIntent(context, notificationId, notificationChannelId, message);
        return buildOpenAppAction(title, pendingIntent);
    }

    @NonNull
    private static NotificationCompat.Action buildOpenAppAction(@NonNull String title, PendingIntent pendingIntent) {
        return new NotificationCompat.Action.Builder(0, title, pendingIntent)
                .build();
    }

}
