package com.nordefen.photoeditor.gridcollages.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

public class UriUtils {
  /**
   * A path built from {@link android.provider.ContactsContract#AUTHORITY_URI}
   */
  private static final String displayPhotoPath =
      Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "display_photo").getPath();

  /**
   * Retrieves the actual file path from the given Uri.
   * @param contentResolver the {@link android.content.ContentResolver} of which the given Uri
   * belongs to
   * @param uri the Uri to be translated
   * @return the actual file path of the given uri, or null if the file path can not be retrieved
   */
  public static String getRealPathFromUri(final ContentResolver contentResolver, final Uri uri) {

    // Stays null for a null uri, any scheme other than content or file, an empty cursor, or a
    // missing DATA column.
    String result = null;

    if (isLocalContentUri(uri)) {
      Cursor cursor = null;
      try {
        cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          final int dataIndex = cursor.getColumnIndex(Media.DATA);
          if (dataIndex != -1) {
            result = cursor.getString(dataIndex); // this is the path
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    } else if (isLocalFileUri(uri)) {
      result = uri.getPath();
    } 

    return result;
  }

  /**
   * Returns scheme of given uri or null if uri is null.
   * @param uri the uri to be retrieved its scheme from
   * @return the scheme of given uri
   */
  public static String getSchemeOrNull(final Uri uri) {

    if (uri == null) {
      return null;
    }

    return uri.getScheme();
  }

  public static boolean ifContentUriIntact(final Uri uri) {

    final String uriStr = uri.toString();

    if (TextUtils.isEmpty(uriStr)) {
      return false;
    } else if (Media.EXTERNAL_CONTENT_URI.toString().equals(uriStr)) {
      return false;
    } else if (uriStr.replace("/", "").endsWith("media")) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * A null uri gives false, since getSchemeOrNull returns null.
   */
  public static boolean isLocalContentUri(final Uri uri) {
    return ContentResolver.SCHEME_CONTENT.equals(getSchemeOrNull(uri));
  }

  public static boolean isLocalFileUri(final Uri uri) {
    return ContentResolver.SCHEME_FILE.equals(getSchemeOrNull(uri));
  }

}
