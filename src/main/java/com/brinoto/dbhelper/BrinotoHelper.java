/*
 * Stores and reads posts, each a thumbnail and mask bitmap with metadata, tagged by an upload-type
 * number and a module name, through one shared BrinotoDBHelper. insert and delete run on their own
 * background threads and report back to optional listeners. getAllPosts runs on the caller's
 * thread. insertDummyDrafts seeds sample drafts from raw resources, and two boolean preferences
 * make sure each seeding step runs only once.
 */
package com.brinoto.dbhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.brinoto.R;
import com.brinoto.application.BaseApplication;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.models.Post;
import com.brinoto.models.PostList;
import com.brinoto.util.Utils;

import java.util.ArrayList;

/**
 * Single app-wide entry point to BrinotoDBHelper. Database writes and deletes run on new
 * background threads, and their listeners are called back on the main looper.
 */
public class BrinotoHelper {

    /**
     * Built once in the constructor from the application context. Every method uses it, including
     * from several background threads that may run at the same time.
     */
    private BrinotoDBHelper dbHelper;
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static BrinotoHelper mStoreHelper;

    /**
     * Stored by name(), so renaming RIPPLE changes the string written for new rows.
     */
    public enum Module { RIPPLE }
    /**
     * Stored by ordinal(): saved is 0, uploaded is 1 and draft is 2. Reordering or inserting
     * constants changes what rows that are already stored mean.
     */
    public enum UploadType { saved, uploaded, draft}

    private BrinotoHelper() {
        dbHelper = new BrinotoDBHelper(BaseApplication.getInstance());
    }

    public static BrinotoHelper getInstance() {
        if(mStoreHelper == null) {
            mStoreHelper = new BrinotoHelper();
        }
        return mStoreHelper;
    }

    /**
     * Converts the enums to their stored forms and inserts on a new thread. The returned Post is
     * then handed to the listener on the main thread.
     */
    public void insert(final Bitmap thumbnail, final Bitmap maskBmp, final Post.Metadata metadata, final UploadType uploadType,
                       final Module module, final String generationId, final String generatedVideoUrl, final Interfaces.IDraftOperationListener processingCompleteListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, UploadType.draft with Module.RIPPLE is written as 2 and "RIPPLE".
                Post post = dbHelper.insert(thumbnail, maskBmp, metadata, uploadType.ordinal(), module.name(), generationId, generatedVideoUrl);
                // The Post is moved to the main looper so the listener can update views directly.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the row is still inserted; only the callback is
                        // skipped.
                        if(processingCompleteListener!= null) {
                            processingCompleteListener.onProcessingCompleted(post);
                        }
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * The first flag off means nothing has been seeded, so three drafts are added. The first flag
     * on with the second flag off means only the third sample is added. With both flags on,
     * nothing happens.
     */
    public void insertDummyDrafts() {

        if(!DeviceResourceManager.getBooleanPreference(BrinoToApplication.getInstance(), "PREFF_DUMMY_DRAFT", false)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The config must hold at least three entries, because indexes 0 to 2 are
                        // read. If it has fewer, the exception below is caught before any flag is
                        // written.
                        String response = Utils.inputStreamToString(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_config));
                        PostList postList = (new Gson()).fromJson(response, PostList.class);
                        Post.Metadata metadata =  postList.getArrayList().get(2).getMetadata();
                        Bitmap thumbnail = BitmapFactory.decodeStream(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_image_3));
                        Bitmap mask = BitmapFactory.decodeStream(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_mask_3));

                        Post.Metadata metadata_1 =  postList.getArrayList().get(0).getMetadata();
                        Bitmap thumbnail_1 = BitmapFactory.decodeStream(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_image_1));
                        Bitmap mask_1 = BitmapFactory.decodeStream(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_mask_1));

                        Post.Metadata metadata_2 =  postList.getArrayList().get(1).getMetadata();
                        Bitmap thumbnail_2 = BitmapFactory.decodeStream(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_image_2));
                        Bitmap mask_2 = BitmapFactory.decodeStream(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_mask_2));

                        // Entries are inserted in the order 1, 0, 2, and each is paired with the
                        // image and mask whose number is its index plus one.
                        dbHelper.insert(thumbnail_2, mask_2, metadata_2, UploadType.draft.ordinal(), Module.RIPPLE.name(), null, null);
                        dbHelper.insert(thumbnail_1, mask_1, metadata_1, UploadType.draft.ordinal(), Module.RIPPLE.name(), null, null);
                        dbHelper.insert(thumbnail, mask, metadata, UploadType.draft.ordinal(), Module.RIPPLE.name(), null, null);
                        // Both flags are written only after all three inserts return. Any earlier
                        // exception leaves them false, so the whole block runs again on the next
                        // call.
                        DeviceResourceManager.writeToPreferences(BrinoToApplication.getInstance(), "PREFF_DUMMY_DRAFT", true);
                        // Setting the second flag as well keeps the else branch from adding the
                        // third sample a second time.
                        DeviceResourceManager.writeToPreferences(BrinoToApplication.getInstance(), "PREFF_DUMMY_DRAFT_GEOMETRY", true);

                    } catch (Exception e) {
                        // Parse, resource and database failures are only printed, and the caller
                        // is never told.
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } else {
            // Runs when the drafts were seeded but the second flag is missing. Only entry 2 with
            // image and mask 3 is inserted, and then that flag is set.
            if(!DeviceResourceManager.getBooleanPreference(BrinoToApplication.getInstance(), "PREFF_DUMMY_DRAFT_GEOMETRY", false)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String response = Utils.inputStreamToString(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_config));
                            PostList postList = (new Gson()).fromJson(response, PostList.class);
                            Post.Metadata metadata =  postList.getArrayList().get(2).getMetadata();
                            Bitmap thumbnail = BitmapFactory.decodeStream(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_image_3));
                            Bitmap mask = BitmapFactory.decodeStream(BrinoToApplication.getInstance().getResources().openRawResource(R.raw.draft_mask_3));

                            dbHelper.insert(thumbnail, mask, metadata, UploadType.draft.ordinal(), Module.RIPPLE.name(), null, null);
                            DeviceResourceManager.writeToPreferences(BrinoToApplication.getInstance(), "PREFF_DUMMY_DRAFT_GEOMETRY", true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Runs synchronously on the calling thread and filters by the type's ordinal.
     */
    public ArrayList<Post> getAllPosts(UploadType type) {
        return dbHelper.getAllPosts(type.ordinal());
    }

    /**
     * Deletes on a new thread. The listener gets no result, only a main-thread signal that the
     * delete has returned.
     */
    public void delete(final Post post, final Interfaces.iProcessingCompleteListener processingCompleteListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dbHelper.delete(post);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(processingCompleteListener!= null) {
                            processingCompleteListener.onProcessingCompleted();
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
