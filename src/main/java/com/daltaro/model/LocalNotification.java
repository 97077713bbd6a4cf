package com.daltaro.model;

import android.support.annotation.StringDef;

import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A notification scheduled on the device. All fields are private and have no setters, so values
 * arrive only through reflection.
 */
public class LocalNotification extends Entity
{
    private static final long serialVersionUID = -1367423833803971527L;
    public static final String BALLISTIC_NOTIF_ID = "ballisticsCooldown";

    private String identifier; //the identifier of the notification
    private String message; //message displayed by the notification
    private String action; //name of the action button
    private String badgeNumber; //number displayed on the app's badge
    private String deeplinkUrl; //link to where the app goes when click on notification

    @LocalNotificationIdTypes
    public String getIdentifier()
    {
        return identifier;
    }

    @Nullable
    public String getMessage()
    {
        return message;
    }

    public String getAction()
    {
        return action;
    }

    @Nullable
    public String getBadgeNumber()
    {
        return badgeNumber;
    }

    @Nullable
    public String getDeeplinkUrl()
    {
        return deeplinkUrl;
    }

    @Override
    public String toString()
    {
        return "LocalNotification{" +
                "identifier='" + identifier + '\'' +
                ", message='" + message + '\'' +
                ", action='" + action + '\'' +
                ", badgeNumber='" + badgeNumber + '\'' +
                ", deeplinkUrl='" + deeplinkUrl + '\'' +
                '}';
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef(BALLISTIC_NOTIF_ID)
    public @interface LocalNotificationIdTypes
    {
    }
}
