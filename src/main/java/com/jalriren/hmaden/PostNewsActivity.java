/*
 * Runs a form for posting a news item: a title, a description, a category chosen in a spinner, one
 * required main picture and up to four extra pictures. Each picture comes from a chooser dialog
 * that starts either the camera (request code 100) or the gallery (request code 200).
 * onActivityResult sends the returned image either to the main view or to the tapped slot,
 * depending on extraImgFlag and selectedSlot, and takes the file path from
 * ProfileImageSelectionUtil.imagePath. sendNews checks the inputs, then a background task posts
 * the item with the main picture and uploads each extra picture under the returned item id.
 * onAttach must run before onCreateView, because the spinner adapter and the dialogs use the
 * stored activity.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.util.ProfileImageSelectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostNewsActivity extends Fragment {

    /**
     * Gate for sendNews. It becomes true only when a main-picture result arrives, and it is reset
     * after a successful post.
     */
    private boolean imgSelected;
    private Spinner spinner;
    private Dialog popupdialog;
    private  LayoutInflater factory;
    private Activity activity;
    private Bitmap mainImg;
    private EditText title, desc;
    /**
     * Path of the main picture, copied from ProfileImageSelectionUtil.imagePath when the main
     * result arrives and passed to postNew.
     */
    private String mainImgFile;
    private APIClient apiclient;
    /**
     * File paths of the extra pictures. Each slot's tag holds its own entry, so re-picking a slot
     * swaps that entry instead of adding a second one.
     */
    private List<String> extras;
    private ImageView img1, img2, img3,img4;
    private ImageView mainImgview;
    /**
     * True from a slot tap until that slot's result is stored. onActivityResult reads it to choose
     * between the slot branch and the main-picture branch.
     */
    boolean extraImgFlag = false;

    private ProgressDialog pd;
    /**
     * Written on the background thread and read in onPostExecute: -1 when the post or any extra
     * upload fails, 1 otherwise.
     */
    private int res;
    private int catId = 0;

    @Override
    public void onAttach(Activity mactivity) {
        super.onAttach(mactivity);
        activity = mactivity;
    }
    /**
     * The ImageView whose pick is pending. Its tag is null until its first stored pick, so the
     * first extras.remove finds nothing to remove.
     */
    private View selectedSlot;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_news, container, false);
        imgSelected = false;
        apiclient = new APIClient();

        spinner = (Spinner) rootView.findViewById(R.id.categories);
        title = (EditText) rootView.findViewById(R.id.title);
        desc  = (EditText) rootView.findViewById(R.id.description);

        Button send = (Button) rootView.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNews();
            }
        });

        mainImgview = (ImageView) rootView.findViewById(R.id.mainImg);
        mainImgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slot's pick that was never finished must not take the main image's result.
                extraImgFlag = false;
                addImgNew();
            }
        });


        // Needs the spinner found above and the activity saved in onAttach, so it cannot move
        // above the findViewById calls.
        loadSpinnerData();

        // A fresh list each time the view is created, so extras picked before a view rebuild are
        // not carried over.
        extras = new ArrayList<String>();

        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        img4 = (ImageView) rootView.findViewById(R.id.img4);



        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraImgFlag=true;
                addImgNew();
                // selectedSlot is assigned after the dialog opens but before any pick can finish,
                // so onActivityResult sees the tapped slot. A new pick for a slot replaces its
                // earlier path in extras.
                selectedSlot = img1;
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraImgFlag=true;

                addImgNew();
                selectedSlot = img2;
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraImgFlag=true;
                addImgNew();
                selectedSlot = img3;
            }
        });

        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraImgFlag=true;
                addImgNew();
                selectedSlot = img4;
            }
        });


        return rootView;
    }


    /**
     * Builds a new chooser dialog on every call. Each button goes on only while the dialog is
     * still showing, so a second quick tap after dismissal cannot start a second intent.
     */
    public void addImgNew(){
        popupdialog = new Dialog(activity,  R.style.DialogSlideAnim);
        popupdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        factory = LayoutInflater.from(activity);
        View layout = factory.inflate(R.layout.choose_picture_option, null);


        Button camera = (Button) layout.findViewById(R.id.camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupdialog != null && popupdialog.isShowing()) {
                    popupdialog.dismiss();
                    startImageCapture();
                }
            }
        });

        Button gallery = (Button) layout.findViewById(R.id.gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupdialog != null && popupdialog.isShowing()) {
                    popupdialog.dismiss();
                    selectImageFromGallery();
                }
            }
        });

        popupdialog.setContentView(layout);
        popupdialog.show();
    }

    boolean cameraFlag;
    /**
     * Request code 100 is how onActivityResult recognises a camera result. On a device listed in
     * hasImageCaptureBug the output target is the external storage root path. Otherwise it is the
     * fixed file camerascript.png in DCIM, so each capture overwrites the last one.
     */
    private void startImageCapture() {
        Intent captureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        if (hasImageCaptureBug()) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory().getPath())));
        } else {

            File dir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    dir, "camerascript.png")));
        }
        startActivityForResult(captureIntent, 100);
    }
    /**
     * Request code 200 marks a gallery result. onActivityResult then reads data.getData() to
     * correct the orientation.
     */
    private void selectImageFromGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        startActivityForResult(galleryIntent, 200);
    }



    /**
     * Builds the key BRAND/PRODUCT/DEVICE and tests for an exact, case-sensitive match in the
     * list. For example, brand generic, product sdk and device generic give generic/sdk/generic,
     * which matches.
     */
    private boolean hasImageCaptureBug() {
        ArrayList<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");

        return devices.contains(android.os.Build.BRAND + "/"
                + android.os.Build.PRODUCT + "/"
                + android.os.Build.DEVICE);

    }

    /**
     * One-button alert used for each validation failure. The button's listener is empty, so
     * pressing it only closes the alert.
     */
    private void showDialog(String msg){
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
        myAlertDialog.setTitle("عذرا");
        myAlertDialog.setMessage(msg);
        myAlertDialog.setPositiveButton("موافق",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        myAlertDialog.show();
    }

    /**
     * Checks run in a fixed order: main picture, title, description, category. The first failure
     * shows its alert and nothing is sent. The text checks compare with the empty string only, so
     * text made only of spaces passes.
     */
    public void sendNews(){
        if(!imgSelected){
            showDialog("يجب اختيار صوره للخبر");
        }else {
            final String titleN = title.getText().toString();
            final String descN = desc.getText().toString();
            if (titleN.equals("")) {
                showDialog("يجب اختيار عنوان للخبر");
            } else if (descN.equals("")) {
                showDialog("يجب وضع مضمون للخبر");
            } else {
                try{
                    // With nothing selected the spinner gives position -1, and List.get(-1)
                    // throws; an empty category list also throws. Both cases end in the category
                    // alert.
                    catId = MainActivity.categories.get(spinner.getSelectedItemPosition()).id;
                }catch (Exception e){
                    showDialog("يجب اختيار فئة للخبر");
                    return;
                }
                AsyncTask task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        pd = new ProgressDialog(activity);
                        // Cancelling the dialog only hides it. The task keeps running, and
                        // onPostExecute still reports the result.
                        pd.setCancelable(true);
                        pd.setMessage("انتظر قليلا ...");
                        pd.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The user id comes from default preferences under USER_ID and is an empty
                        // string when that key is absent.
                        String id = PreferenceManager.getDefaultSharedPreferences(activity).getString("USER_ID", "");
                        // Returns the new item's id, or -1 on failure. On -1 no extra picture is
                        // uploaded.
                        int itemId = apiclient.postNew(titleN, descN, id, catId, mainImgFile );
                        Log.d("item id " , ">>>"+itemId);
                        if(itemId == -1){
                            res = -1;
                        }else{
                            res = 1;
                            // Any failed extra upload makes res -1. With no extras, res stays 1.
                            for(int i=0;i<extras.size();i++){
                                if (apiclient.uploadPhoto(itemId, extras.get(i)) == -1)
                                    res = -1;
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        try{
                            // Any exception from dismissing is ignored, so the toast and the form
                            // reset still run.
                            pd.dismiss();
                        }catch (Exception e){}
                        // Only -1 is reported as a failure; any other value counts as success and
                        // clears the form, pictures included, so the next post starts afresh.
                        if (res == -1) {
                            Toast.makeText(activity, "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(activity, "تم بنجاح", Toast.LENGTH_SHORT).show();
                            title.setText("");
                            desc.setText("");
                            imgSelected = false;
                            extras.clear();
                            for (ImageView v : new ImageView[] {mainImgview, img1, img2, img3, img4})
                                v.setImageDrawable(null);
                        }
                    }

                };
                task.execute((Void[]) null);

            }
        }
    }


    /**
     * Titles are added in MainActivity.categories order, so a spinner position is the same index
     * sendNews uses to look up the category id. With an empty list, setSelection(0, false) has no
     * item to select.
     */
    private void loadSpinnerData() {
        List<CharSequence> spinnerArray = new ArrayList<CharSequence>();
        for (int i = 0; i < MainActivity.categories.size(); i++) {
            spinnerArray.add(MainActivity.categories.get(i).title);
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity, R.layout.spinner_item, spinnerArray);
        spinner.setAdapter(adapter);
        spinner.setSelection(0, false);
    }

    /**
     * The result code is not read. A cancelled pick depends on what getImage returns for that
     * intent, and any exception ends in the same toast as a null bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
        if (requestCode == 100 || requestCode == 200) {
            Bitmap bmp = ProfileImageSelectionUtil.getImage(data, activity);
            if (bmp != null) {
                if(extraImgFlag){
                    Bitmap extra = null;
                    // A camera result is corrected from the bitmap alone. A gallery result also
                    // passes the picked Uri.
                    if (requestCode == 100) {
                        extra = ProfileImageSelectionUtil.getCorrectOrientationImage(activity, bmp);
                    } else if (bmp != null) {
                        Uri selectedImage = data.getData();
                        extra = ProfileImageSelectionUtil.getCorrectOrientationImage(activity, selectedImage, bmp);
                    }
                    ((ImageView)selectedSlot).setImageBitmap(extra);
                    Log.d("path is", ""+ProfileImageSelectionUtil.imagePath);
                    // The stored path is whatever ProfileImageSelectionUtil.imagePath holds after
                    // the orientation call, not a value taken from the intent. The slot's tag
                    // holds its path, so a second pick replaces the first.
                    extras.remove(selectedSlot.getTag());
                    selectedSlot.setTag(ProfileImageSelectionUtil.imagePath);
                    extras.add(ProfileImageSelectionUtil.imagePath);
                    extraImgFlag = false;
                }else{
                    if (requestCode == 100) {
                        mainImg = ProfileImageSelectionUtil.getCorrectOrientationImage(activity, bmp);
                    } else if (bmp != null) {
                        Uri selectedImage = data.getData();
                        mainImg = ProfileImageSelectionUtil.getCorrectOrientationImage(activity, selectedImage, bmp);
                    }
                    mainImgview.setImageDrawable(null);
                    mainImgview.setImageBitmap(mainImg);
                    // The path comes from the utility's shared field after the orientation call,
                    // as it does for the extra slots.
                    mainImgFile = ProfileImageSelectionUtil.imagePath;
                    imgSelected=true;
                }

            } else {
                Toast.makeText(activity, "لا يمكن الوصول للصورة المحددة", Toast.LENGTH_LONG)
                        .show();
            }
        }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "لا يمكن الوصول للصورة المحددة", Toast.LENGTH_LONG).show();
        }

    }


}
