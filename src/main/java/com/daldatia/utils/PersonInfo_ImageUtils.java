/*
 * Turns a picked or captured image into a downscaled, orientation-corrected copy in the app cache,
 * and resolves the file-system path behind gallery and camera Uris. saveCompressedImage reads
 * pixels through the Uri but takes the extension, EXIF data and output name from the path, so
 * callers pass both for the same image. It relies on getExifRotation, rotateBitmap and
 * getImageCacheDir. The path helpers end in a content-resolver query of the media DATA column, and
 * getMediaContentUri first maps file Uris to media-store rows. The static storageMode keeps the
 * cache-directory choice for the rest of the process.
 */
package com.daldatia.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PersonInfo_ImageUtils {
    //保存压缩后的图片
    public static String saveCompressedImage(String path, float maxWidth, float maxHeight, Context context, Uri uri) {
        // Returns the cached copy's path for images, the untouched path for office, PDF and text
        // documents, and null for any other extension or on a read, decode or write failure.
        // Rotation is read from the source file first because the decoded bitmap carries no EXIF
        // tags.
        int exifRotation = getExifRotation(path);
        // The extension is everything after the last dot, lowercased, so "photo.JPG" matches
        // "jpg". A path with no dot yields the whole string, which falls to the null branch unless
        // it equals a listed type.
        String type = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String imgpath;
        if (type.equals("bmp") || type.equals("jpeg") || type.equals("png") || type.equals("jpg")) {
            // 先转成bitmap，不然像素高的图片会内存溢出
            InputStream in = null;
            Bitmap photoBitmap = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                // available() serves as the size estimate. Over 1 MiB the decoder is asked for
                // inSampleSize 2, which halves each side, e.g. 4000x3000 decodes as 2000x1500 in a
                // quarter of the memory.
                int imageSize = in.available();
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (imageSize > 1024 * 1024) {
                    options.inSampleSize = 2;
                }
                try {
                    photoBitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (OutOfMemoryError e) {
                    // An out-of-memory decode becomes null, so the method returns null below
                    // instead of crashing.
                    photoBitmap = null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (photoBitmap == null)
                return null;
            //判断图片是否需要旋转
            if (exifRotation != 0)
                photoBitmap = rotateBitmap(exifRotation, photoBitmap);
            // Dimensions are read after rotation, so a 90 or 270 degree turn swaps width and
            // height before the limit is applied.
            float orignWidth = photoBitmap.getWidth();
            float orignHeight = photoBitmap.getHeight();

            if (orignWidth == 0 || orignHeight == 0) {
                return null;
            }

            // One factor for both sides keeps the aspect ratio and makes the side that overshoots
            // more fit. For example, 3200x2400 into 800x800 gives max(4, 3) = 4 and an 800x600
            // result, while 600x400 gives 0.75 and is kept as is.
            float divideFactor = Math.max(orignWidth / maxWidth, orignHeight / maxHeight);
            if (divideFactor <= 1) {
                //图片宽高都没有超过限制大小，不需要压缩
            } else {
                Bitmap b = Bitmap.createScaledBitmap(photoBitmap, (int) (orignWidth / divideFactor),
                        (int) (orignHeight / divideFactor), true);
                // The unscaled bitmap is recycled only after the scaled one exists, because
                // createScaledBitmap reads from it.
                photoBitmap.recycle();
                photoBitmap = b;
            }
            // For example, "/a/b/photo.bmp" splits into parent "/a/b" and news "/photo.bmp". news
            // keeps its leading slash so it can be appended to a directory string later.
            String parent = path.substring(0, path.lastIndexOf("/"));
            String news = "/" + path.substring(path.lastIndexOf("/") + 1);
            // Bitmap.compress can't write BMP, so a BMP is saved as PNG under a .png name.
            if (type.equals("bmp")) {
                news = news.substring(0, news.lastIndexOf('.')) + ".png";
                type = "png";
            }

            File newfile = null;
            try {
                // The copy goes to the cache directory. If looking that up throws, it is written
                // beside the source instead, and the same fallback is repeated when the returned
                // path is built so both agree.
                File dir = getImageCacheDir(context);
                newfile = new File(dir, news);
            } catch (Exception e1) {
                newfile = new File(parent, news);
            }

            // An older copy with the same name is removed so the stream starts from an empty file.
            if (newfile.exists())
                newfile.delete();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(newfile);
                // Quality 90 matters only for JPEG, since PNG is lossless and ignores it.
                if (type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg")) {
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else if (type.equalsIgnoreCase("png")) {
                    photoBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                }
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file is deleted after a write error so a truncated image is not
                // left behind.
                newfile.delete();
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                File dir = PersonInfo_ImageUtils.getImageCacheDir(context);
                // A File's string form is its path, so this gives the location the bitmap was
                // written to, e.g. the cache directory plus "/photo.png".
                imgpath = dir + news;
            } catch (Exception e) {
                imgpath = parent + news;
            }
        } else if (type.equals("doc") || type.equals("docx") || type.equals("xls") || type.equals("xlsx") ||
                type.equals("xlt") || type.equals("xlsm") || type.equals("ppt") || type.equals("pptx") ||
                type.equals("pps") || type.equals("pos") || type.equals("pdf") || type.equals("txt")) {
            // Documents are not copied or scaled, and the caller gets the original path back.
            imgpath = path;
        } else {
            return null;
        }

        return imgpath;
    }

    /** * 4.4以下获取文件路径 */
    public static String getPathFromPreKitKatIntent(Intent data, Context context) {
        // Queries the intent's Uri for its DATA column with no selection. It returns null when
        // there is no row or no such column.
        return getDataColumn(context, data.getData(), null);
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        // createBitmap with this matrix sizes the output to hold the rotated content, e.g. a
        // 400x300 bitmap turned 90 degrees becomes 300x400. The input bitmap is left as is.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * 得到图像扭转角度
     */
    public static int getExifRotation(String filepath) {
        // Only the three pure rotation tags map to degrees. Flips, transposes, a missing tag or an
        // unreadable file all give 0, so no rotation is applied.
        int rotate = 0;
        try {
            ExifInterface exif;
            exif = new ExifInterface(filepath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    // 0: 未确定, 1: 外部缓存目录, 2: 内部缓存目录
    public static int storageMode;

    /**
     * The directory choice sticks. Mode 0 picks the external cache when storage is mounted,
     * otherwise the internal one, and records the choice. Mode 1 returns the external cache
     * without checking the mount again, and mode 2 stays internal.
     */
    @SuppressWarnings("deprecation")
    public static File getImageCacheDir(Context context) {
        if (storageMode == 1 || storageMode == 0 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageMode = 1;
            return context.getExternalCacheDir();
        } else {
            storageMode = 2;
            return context.getCacheDir();
        }
    }

    /**
     * 判断SdCard是否存在
     */
    public static boolean isSdCardMounted() {
        // Exact match, so read-only storage counts as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * On API 19 document Uris the id has the form type:number. Media documents look the number up
     * in the external images table by _id, download documents parse the whole id as a long row
     * number, and any other authority returns null. Non-document content Uris are queried
     * directly, and other schemes go through getMediaContentUri and come back as a Uri string.
     */
    @TargetApi(19)
    public static String getPathFromIntent(Intent intent, Context context) {
        String picturePath = null;
        Uri selectedImage = intent.getData();

        if (DocumentsContract.isDocumentUri(context, selectedImage)) {
            String wholeID = DocumentsContract.getDocumentId(selectedImage);
            // Split at colon, use second item in the array
            if ("com.android.providers.media.documents".equals(selectedImage.getAuthority())) {
                // For example, a document id "image:42" gives "42" and the selection "_id=42".
                String id = wholeID.split(":")[1];
                String sel = MediaStore.Images.Media._ID + "=" + id;
                picturePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sel);
            } else if ("com.android.providers.downloads.documents".equals(selectedImage.getAuthority())) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(wholeID));
                    picturePath = getDataColumn(context, contentUri, null);
                } catch (NumberFormatException e) {
                    // A non-numeric download id leaves the result null.
                    e.printStackTrace();
                }
            }
        } else {
            if ("content".equalsIgnoreCase(selectedImage.getScheme())) {
                picturePath = getDataColumn(context, selectedImage, null);
            } else {
                picturePath = getMediaContentUri(selectedImage, context).toString();
            }
        }
        return picturePath;
    }

    public static String getDataColumn(Context context, Uri uri, String selection) {
        // All columns are requested, but only the first row is read. The result is null when the
        // cursor is null or empty, or when it lacks the DATA column.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        String col = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex > -1) {
                    col = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return col;
    }

    /**
     * Only file Uris are translated, and any other scheme is returned unchanged.
     */
    public static Uri getMediaContentUri(Uri imageUri, Context context) {
        if (imageUri.getScheme().equals("file")) {
            String path = imageUri.getEncodedPath();
            if (path != null) {
                // The encoded path is decoded so it can match the raw path stored in the DATA
                // column, e.g. "%20" back to a space.
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // The path is bound as a selection argument, so quotes in it need no escaping.
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA)
                        .append("=").append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                // 取最后一条匹配记录的 _id
                if (cur != null) {
                    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                        index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    }
                    cur.close();
                }
                // An id of 0 means no row matched, so the file Uri is kept. Otherwise a content
                // Uri is built from the found id.
                if (index != 0) {
                    Uri uri_temp = Uri
                            .parse("content://media/external/images/media/" + index);
                    if (uri_temp != null) {
                        imageUri = uri_temp;
                    }
                }
            }
        }
        return imageUri;
    }


    /**
     * A null or file scheme yields the Uri's path directly, and a content Uri yields the first
     * row's DATA column. Any other scheme yields null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String actualFilePath = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            actualFilePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            actualFilePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        //是一个标准Uri
                        actualFilePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }

        return actualFilePath;
    }

}
