package com.bradanor.mantrameditation.utils;

import android.media.MediaPlayer;

import com.bradanor.mantrameditation.R;

/**
 * Playback state shared by the screens, the widget and the push message service. The four lists
 * run in parallel: a mantra's name, its image, the image of its verse and its sound.
 */
public class PublicClass {
    public static String[] ListCat = {"Om", "Gayatri Mantra", "Om Namah Shivaya",
            "Maha Mrityunjaya Mantra", "Hare Krishna"};
    public static int[] ListImg = {R.drawable.om, R.drawable.gayatri, R.drawable.shiva,
            R.drawable.mrityunjaya, R.drawable.krishna};
    public static int[] ListSlock = {R.drawable.om_slock, R.drawable.gayatri_slock,
            R.drawable.shiva_slock, R.drawable.mrityunjaya_slock, R.drawable.krishna_slock};
    public static int[] ListMantra = {R.raw.om, R.raw.gayatri, R.raw.shiva, R.raw.mrityunjaya,
            R.raw.krishna};

    /** Player of the built-in mantra at position. */
    public static MediaPlayer mpl;
    /** Player of the user's own file, filename. */
    public static MediaPlayer mpluri = new MediaPlayer();

    public static int position, oldposition, count, Total;
    /** Path of the user's own file; empty while none is picked. */
    public static String filename = "";
}
