/*
 * Fills a nine-cell grid page from images in the "gardavex_face" asset folder, listed once in the
 * constructor. Cells 0 to 7 show the faces at the same index in the listing, and tapping one
 * inserts a label like "[em_1]" carrying an ImageSpan of that face at the edit text's cursor,
 * replacing any selection. Cell 8 shows the ninth asset and acts as a delete key: it removes the
 * selection, a whole six-character face tag before the cursor, or one character. Decode and click
 * errors are printed and otherwise ignored.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldatia.R;
import com.quabetra.utils.Tools;
import com.daldatia.view.KeyBackObservableEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceGVAdapter extends BaseAdapter {
    /**
     * getCount is fixed at this value, so faceNames needs at least nine entries for every cell to
     * bind.
     */
    public final int pageSize = 9;
    public Context context;
    /**
     * File names as returned by the asset listing, extensions included; buildFaceSpan strips the
     * extension to build the label.
     */
    public List<String> faceNames;
    public KeyBackObservableEditText editText;

    public FaceGVAdapter(Context context, KeyBackObservableEditText editText) {
        this.context = context;
        this.editText = editText;
        // Must run before any getView, since binding reads faceNames by position.
        loadFaceNames();
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public Object getItem(int position) {
        return faceNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler vh;
        if (convertView == null) {
            vh = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_face_image, parent, false);
            vh.image = (ImageView) convertView;
            convertView.setTag(vh);
        } else {
            vh = (ViewHodler) convertView.getTag();
        }

        try {
            if (position < pageSize - 1) {
                Bitmap bitmap = Tools.decodeFaceAsset(context, faceNames.get(position));
                vh.image.setImageBitmap(bitmap);
            }
            // The last cell of the page shows the delete key
            if (position == pageSize - 1) {
                // Index 8 is pageSize - 1, so the delete key shows the ninth asset in listing
                // order.
                Bitmap bitmap = Tools.decodeFaceAsset(context, faceNames.get(8));
                vh.image.setImageBitmap(bitmap);
            }
            // A new listener is set on each bind so it matches the position this recycled view now
            // shows.
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (position == pageSize - 1) {
                            deleteBackward();
                        }
                        if (position < pageSize - 1) {
                            insertText(buildFaceSpan(faceNames.get(position)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHodler {
        ImageView image;
    }

    /**
     * The list is created before the asset listing, so if listing fails faceNames stays empty
     * rather than null.
     */
    public final void loadFaceNames() {
        try {
            faceNames = new ArrayList<>();
            faceNames.clear();
            String[] names = context.getAssets().list("gardavex_face");
            for (int i = 0; i < names.length; i++) {
                faceNames.add(names[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void deleteBackward() {
        if (editText == null) {
            return;
        }

        if (editText.getText().length() == 0) {
            return;
        }

        int selEndIndex = Selection.getSelectionEnd(editText.getText());
        int selStartIndex = Selection.getSelectionStart(editText.getText());

        // Nothing is deleted when the cursor is at the start or there is no selection, which
        // Selection reports as -1.
        if (selEndIndex <= 0) {
            return;
        }
        if (selEndIndex != selStartIndex) {
            editText.getText().delete(selStartIndex, selEndIndex);
            return;
        }

        // A face tag like "[em_1]" is removed as a whole
        if (isFaceTagBefore(selEndIndex)) {
            // Six is the length of a tag with a single digit; e.g. in "hi[em_3]" with the cursor
            // at 8, characters 2 to 8 are removed and "hi" remains.
            editText.getText().delete(selEndIndex -6, selEndIndex);
        } else {
            editText.getText().delete(selEndIndex - 1, selEndIndex);
        }
    }

    /**
     * Checks whether the six characters just before endIndex are exactly "[em_", one digit and
     * "]". A two-digit tag such as "[em_12]" is seven characters long and does not match, so for
     * it only one character is removed.
     */
    public final boolean isFaceTagBefore(int endIndex) {
        String text = editText.getText().toString().substring(0, endIndex);
        if (text.length() >= 6) {
            String last = text.substring(text.length() - 6, text.length());
            Pattern p = Pattern.compile("(\\[em_)\\d{1}(\\])");
            Matcher m = p.matcher(last);
            return m.matches();
        }
        return false;
    }

    /**
     * A selected range is removed first, which collapses the selection to its start; the text then
     * goes in at that point.
     */
    public final void insertText(CharSequence text) {
        if (editText == null) {
            return;
        }
        int selStartIndex = Selection.getSelectionStart(editText.getText());
        int selEndIndex = Selection.getSelectionEnd(editText.getText());

        if (selStartIndex != selEndIndex) {
            editText.getText().replace(selStartIndex, selEndIndex, "");
        }

        int curIndex = Selection.getSelectionEnd(editText.getText());
        editText.getText().insert(curIndex, text);
    }

    /**
     * Builds a label from the file name up to its first dot, e.g. "em_3.png" gives "[em_3]", and
     * covers the whole label with an ImageSpan of that face. The text therefore still holds the
     * tag that deleteBackward recognises while the image is drawn. The image is a square half the
     * edit text's measured height, e.g. 80px high gives 40x40. If decoding fails before the label
     * is appended, an empty builder is returned.
     */
    public final SpannableStringBuilder buildFaceSpan(String tag) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        try {
            String label = "[" + tag.split("\\.")[0] + "]";
            Bitmap bitmap = Tools.decodeFaceAsset(context, tag);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, editText.getMeasuredHeight() / 2, editText.getMeasuredHeight() / 2);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            spannableString.append(label);
            spannableString.setSpan(span, spannableString.length() - label.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }
}
