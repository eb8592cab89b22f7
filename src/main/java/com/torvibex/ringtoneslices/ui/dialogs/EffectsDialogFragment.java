/*
 * Shows a dialog of six seek bars that edit one AudioSettings taken from the fragment arguments:
 * fade in, fade out, three equalizer gains and a compression preset. newInstance stores the
 * settings under "effectsUtil", and onCreateDialog reads them back, seeds each bar, then writes
 * every later bar move straight into that same object. The host activity is picked up as the
 * listener in onAttach and gets the edited settings only when Done is pressed, while Cancel just
 * dismisses.
 */
package com.torvibex.ringtoneslices.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.util.AudioSettings;
import com.torvibex.ringtoneslices.util.listener.SeekBarChangeListener;

public class EffectsDialogFragment extends DialogFragment {

    /**
     * Null when the host activity does not implement EffectsListener; Done then closes the dialog
     * without reporting anything.
     */
    private EffectsListener listener;

    public interface EffectsListener {

        void onEffectsConfirmed(final AudioSettings settings);

    }

    /**
     * The settings travel as a Serializable argument, so they are still available when the
     * fragment is rebuilt from its arguments.
     */
    public static EffectsDialogFragment newInstance(AudioSettings settings) {
        Bundle args = new Bundle();
        args.putSerializable("effectsUtil", settings);

        EffectsDialogFragment fragment = new EffectsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof EffectsListener) {
            listener = (EffectsListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the key newInstance wrote; every listener below captures this one object and
        // changes it in place.
        final AudioSettings settings = (AudioSettings) getArguments().getSerializable("effectsUtil");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_effects, null);

        SeekBar fadeIn = (SeekBar) convertView.findViewById(R.id.fade_in);
        SeekBar fadeOut = (SeekBar) convertView.findViewById(R.id.fade_out);
        SeekBar bass = (SeekBar) convertView.findViewById(R.id.eq_low_freq);
        SeekBar mid = (SeekBar) convertView.findViewById(R.id.eq_mid_freq);
        SeekBar treble = (SeekBar) convertView.findViewById(R.id.eq_hi_freq);
        SeekBar compr = (SeekBar) convertView.findViewById(R.id.compression);

        // Progress is set before any listener is attached, so seeding the bars writes nothing
        // back. A stored value outside a bar's range is clamped by the SeekBar for display, but
        // the object keeps that value until the bar moves.
        fadeIn.setProgress(settings.fadeIn);
        fadeOut.setProgress(settings.fadeOut);
        bass.setProgress(settings.bassGain);
        mid.setProgress(settings.midGain);
        treble.setProgress(settings.trebleGain);
        compr.setProgress(settings.compandPreset);

        // Each bar copies its raw progress into one field on every change, whether it came from
        // the user or from code. No scaling is done, so each field's range follows that bar's
        // maximum in the layout.
        fadeIn.setOnSeekBarChangeListener(new SeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
                settings.fadeIn = progress;
            }

        });

        fadeOut.setOnSeekBarChangeListener(new SeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
                settings.fadeOut = progress;
            }

        });

        bass.setOnSeekBarChangeListener(new SeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
                settings.bassGain = progress;
            }

        });

        mid.setOnSeekBarChangeListener(new SeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
                settings.midGain = progress;
            }

        });

        treble.setOnSeekBarChangeListener(new SeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
                settings.trebleGain = progress;
            }

        });

        compr.setOnSeekBarChangeListener(new SeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
                settings.compandPreset = progress;
            }

        });

        alertDialogBuilder.setView(convertView);
        alertDialogBuilder.setTitle(R.string.dialog_title_fx);
        alertDialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Done passes the same object the bars have been writing to; with no listener the
                // edits are dropped when the dialog closes.
                if (listener != null) {
                    listener.onEffectsConfirmed(settings);
                }
            }

        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }

        });

        return alertDialogBuilder.create();
    }

}
