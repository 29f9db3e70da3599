/*
 * Holds the key strings for the SharedPreferences file that the activities open by this class's
 * simple name, grouped into survey, personal and cloud settings.
 */
package com.solrenex.techscouttouch;

public class PreferenceConstants {

  // Survey preferences
  static final String CC_MYSELF = "ccMyself";
  static final String COPY_PRODUCTION = "copyProduction";
  static final String COPY_JOB_NAME = "copyJobName";
  static final String COPY_NOTES = "copyNotes";
  static final String COPY_START_DATE = "copyStartDate";
  static final String COPY_END_DATE = "copyEndDate";
  static final String COPY_SET_ORDER = "copySetOrder";
  static final String COPY_DELIVERY = "copyDelivery";
  static final String INCLUDE_ITEM_NOTES = "includeItemNotes";
  static final String INCLUDE_NOTE_BELOW = "includeNoteBelow";
  static final String NOTE_BELOW_TEXT = "noteBelowText";
  static final String INCLUDE_EMAIL_LOCATION = "includeEmailLocation";
  static final String INCLUDE_EMAIL_TAGS = "includeEmailTags";
  static final String INCLUDE_EMAIL_CREW = "includeEmailCrew";
  static final String INCLUDE_EMAIL_PDF = "includeEmailPDF";
  static final String DEFAULT_DELIVERY_TOGGLE = "defaultDelivery";

  // Personal preferences
  static final String NAME = "name";
  /**
   * The stored key is index, not position; changing any key string here makes values saved under
   * the old key unreachable.
   */
  static final String POSITION = "index";
  static final String TELEPHONE = "telephone";
  static final String EMAIL = "email";

  /**
   * MainActivity checks this on launch, and an absent value counts as not accepted.
   */
  static final String PRIVACY_POLICY_ACCEPTED = "privacyPolicy";

  // Cloud preferences
  static final String CLOUD_UNSAVED_CHECK = "cloudUnsavedCheck";
  static final String CLOUD_DB_VERSION = "cloudDBVersion";
  /**
   * RegistrationIntentService sets this false when token handling fails.
   */
  static final String CLOUD_GCM_REG_SENT = "cloudGCMRegSent";
  static final String CLOUD_ACCOUNT = "cloudAccount";
  /**
   * Holds the Firebase messaging token under a key string that differs from the constant's name;
   * RegistrationIntentService writes it.
   */
  static final String CLOUD_FIREBASE_MESSAGE_TOKEN = "cloudGCMRegID";
}
