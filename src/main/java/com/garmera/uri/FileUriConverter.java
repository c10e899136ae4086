/*
 * Contract for converting a File to a Uri and a Uri back to a File.
 */
package com.garmera.uri;

import android.net.Uri;

import java.io.File;

interface FileUriConverter {
  Uri toUri(File file);

  File toFile(Uri uri);
}
