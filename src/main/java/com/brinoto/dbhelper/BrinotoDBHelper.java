/*
 * Stores generated posts as two PNG files under external storage plus one uploads row that points
 * at them. insert reuses or picks a row id, writes both bitmaps under names built from that id,
 * then inserts or updates the row. getAllPosts reads the rows of one post type back into Post
 * objects, and delete removes a post's files and then its row. Metadata is saved as Gson JSON that
 * is URL-encoded on write and decoded on read.
 */
package com.brinoto.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.SDCardManager;
import com.brinoto.models.Post;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BrinotoDBHelper extends BaseDBHelper {


    public BrinotoDBHelper(Context context) {
        super(context);
    }

    public ArrayList<Post> getAllPosts(int postType) {
        SQLiteDatabase db = getDB();
        Cursor c = null;
        // postType is an int, so concatenating it cannot inject SQL. Rows come back newest first
        // by col_timestamp, which insert fills with epoch milliseconds.
        final String query = "SELECT * FROM uploads WHERE col_post_type = " + postType + " ORDER BY col_timestamp DESC";

        ArrayList<Post> postList = new ArrayList<Post>();
        try {
            c = db.rawQuery(query, null);
            if (c != null) {
                while (c.moveToNext()) {
                    Post post = new Post();
                    post.setPostId(c.getString(c.getColumnIndex("col_post_id")));
                    post.setFeature(c.getString(c.getColumnIndex("col_module")));
                    post.setUpdatedDate(c.getLong(c.getColumnIndex("col_timestamp")));
                    post.setContentUrl(c.getString(c.getColumnIndex("col_image")));
                    post.setSubContentUrl(c.getString(c.getColumnIndex("col_mask_image")));
                    String metadataString = c.getString(c.getColumnIndex("col_metadata"));
                    Post.Metadata metadata = getMetadata(metadataString);
                    post.setMetadata(metadata);

                    postList.add(post);
                }
            }
        } catch (Exception exByGoogle) {
            // Any failure is printed and the rows read so far are returned. An empty result gives
            // an empty list, never null.
            exByGoogle.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return postList;
    }

    private Post.Metadata getMetadata(String metadataString) {
        Gson gson = new Gson();
        // This reverses the encoding done by the other overload. For example, the stored text
        // %7B%22a%22%3A1%7D decodes to {"a":1} before Gson maps it.
        return gson.fromJson(Uri.decode(metadataString), Post.Metadata.class);
    }
    private String getMetadata(Post.Metadata metadata) {
        Gson gson = new Gson();
        return Uri.encode(gson.toJson(metadata));
    }

    public boolean delete(Post post) {

        SQLiteDatabase db = getDB();
        String urlContent=post.getContentUrl();
        String urlSubContent=post.getSubContentUrl();

        //delete relevant files if any

        try {
            // File removal comes first and its errors are swallowed, so a failure there never
            // stops the row from being deleted.
            if (!TextUtils.isEmpty(urlContent))
                delete(Uri.parse(urlContent));

            if (!TextUtils.isEmpty(urlSubContent))
                delete(Uri.parse(urlSubContent));

        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Without a content URL there is no value to match the row on. The method returns false,
        // but only after any sub-content file has already been removed.
        if (TextUtils.isEmpty(urlContent)) {
            return false;
        }
        db.beginTransaction();
        try {

            final String whereClause="col_image=?";
            final String[]whereArgs=new String[]{urlContent};

            // Matching on col_image removes every uploads row with this path, whatever its post
            // type. The method returns true even if no row matched.
            db.delete("uploads", whereClause,whereArgs);

            db.setTransactionSuccessful();

            return true;

        } catch (Exception exByGoogle) {
            exByGoogle.printStackTrace();

        } finally {
            db.endTransaction();
        }
        return false;
    }
    public void delete(Uri imageUri) {
        File f = new File(imageUri.getPath());
        if (f.exists()) {
            f.delete();
        }
    }
    public synchronized Post insert(Bitmap contentBitmap, Bitmap subContentBitmap, Post.Metadata metadata, int postType, String feature, String postId,
                       String competitionId) {
        SQLiteDatabase db = getDB();
        Post post = new Post();
        boolean isExisting = false;
        Cursor cursor = null;
        int newID = 0;
        try {
            String query = null;
            // With a known postId, the existing row's col_id is reused, so saving the same post
            // again overwrites the same files and row. This lookup does not filter by post type.
            if (!TextUtils.isEmpty(postId)) {
                // Check if already exists
                query = "SELECT * FROM uploads WHERE col_post_id = ?";
                cursor = db.rawQuery(query, new String[]{postId});
                if (null != cursor && cursor.moveToFirst()) {
                    newID = cursor.getInt(cursor.getColumnIndex("col_id"));
                    isExisting = true;
                }
            }

            if (!isExisting) {
                // New ids continue from the highest col_id across all post types. With a top id of
                // 7 the post gets 8 and the files content8.png and subcontent8.png. On an empty
                // table newID stays 0.
                query = "SELECT * FROM uploads ORDER BY col_id DESC LIMIT 1";

                if (null != cursor) {
                    cursor.close();
                }
                cursor = db.rawQuery(query, null);
                if (null != cursor && cursor.moveToFirst()) {
                    int lastID = cursor.getInt(cursor.getColumnIndex("col_id"));
                    newID = lastID + 1;
                }
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        String fileName = "content" + newID + ".png";
        String resImageUrl = "";
        Uri contentUri = getImageUriFromBitmap(contentBitmap, fileName);
        fileName = "subcontent" + newID + ".png";
        Uri subContentUri = getImageUriFromBitmap(subContentBitmap, fileName);

        // Both images must be written. If either one fails, the method returns null before
        // touching the database.
        if (contentUri != null && subContentUri != null) {
            resImageUrl = contentUri.toString();
            resImageUrl += ">";
            resImageUrl += subContentUri.toString();
        }
        else
        {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("col_id", newID);
        values.put("col_metadata", getMetadata(metadata));
        // The two URIs were joined with > and are split back here, so index 0 is the content URI
        // and index 1 the sub-content URI. For example, "a>b" yields "a" and then "b".
        contentUri=Uri.parse(resImageUrl.split(">")[0]);
        values.put("col_image", contentUri.toString());
        contentUri=Uri.parse(resImageUrl.split(">")[1]);
        values.put("col_mask_image", contentUri.toString());

        values.put("col_timestamp", System.currentTimeMillis());
        values.put("col_module", feature);
        values.put("col_post_type", postType);
        // When no user is signed in this column is left out, so an insert stores NULL and an
        // update keeps the previous value.
        if (LoginManager.getInstance().getUserInfo() != null) {
            values.put("col_sys_ref_key", LoginManager.getInstance()
                    .getUserInfo().getSystemRefKey());
        }
        if (!TextUtils.isEmpty(postId)) {
            values.put("col_post_id", postId);
            post.setPostId(postId);

        } else {
            values.put("col_post_id", newID);
            post.setPostId(String.valueOf(newID));
        }

        post.setMetadata(metadata);
        post.setFeature(feature);
        post.setUpdatedDate(System.currentTimeMillis());

        contentUri=Uri.parse(resImageUrl.split(">")[0]);
        post.setContentUrl(contentUri.toString());
        contentUri=Uri.parse(resImageUrl.split(">")[1]);
        post.setSubContentUrl(contentUri.toString());

        db.beginTransaction();

        try {
            if (isExisting) {
                // The update matches on col_post_id, so every row with this post id takes the new
                // values, including the given post type.
                db.update("uploads", values, "col_post_id=?", new String[]{postId});
            } else {
                db.insert("uploads", null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception exByGoogle) {
            // Write errors are only printed. The Post built above is returned whether or not the
            // row was saved.
            exByGoogle.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return post;
    }

    private Uri getImageUriFromBitmap(Bitmap bitmap, String name) {
        String SDCardPath = SDCardManager.getInstance()
                .getExternalStoragePath();

        SDCardPath += "/uploads";
        File subfolder = new File(SDCardPath);
        subfolder.mkdirs();
        File file = new File(subfolder, name);

        // Any old file with the same name is removed first. Because names come from the row id,
        // reusing an id replaces the earlier image.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

}
