/*
 * Update prompt shown as a DialogFragment and built from a Bundle with the keys "forceupdate",
 * "latestversion", "versioncontent" and "dlurl". onCreate reads the force flag before onCreateView
 * runs. In forced mode the dialog cannot be cancelled, the cancel button is hidden and the dialog
 * stays open after the update button starts the download. Tapping update starts DownloadService
 * with the download URL.
 */
package com.xy.profit.allian.ui.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.profit.allian.R;
import com.xy.profit.allian.utils.downloadapk.DownloadService;

/**
 * 版本更新提示；forceupdate 为 "1" 时强制更新，不能关闭
 */
public class VersionCheckDialogFragment extends DialogFragment {

    private boolean forceUpdate;

    /**
     * Arguments are passed through setArguments so they survive the fragment being recreated.
     */
    public static VersionCheckDialogFragment newInstance(Bundle bundle) {
        VersionCheckDialogFragment fragment = new VersionCheckDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showDialog(FragmentManager manager) {
        show(manager, "VersionCheckDialogFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogsTheme);
        // Only the exact string "1" forces the update; a missing key gives null, equals returns
        // false, and the update stays optional.
        forceUpdate = "1".equals(getArguments().getString("forceupdate"));
        // A non-cancelable dialog ignores back presses and outside taps, which leaves update as
        // the only way forward when forced.
        setCancelable(!forceUpdate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.dialog_version_check, container, false);
        ((TextView) view.findViewById(R.id.tv_version_title)).setText("发现新版本 " + args.getString("latestversion"));
        ((TextView) view.findViewById(R.id.tv_version_content)).setText(args.getString("versioncontent"));
        View cancelButton = view.findViewById(R.id.btn_version_cancel);
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        view.findViewById(R.id.btn_version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DownloadService.class);
                intent.putExtra("dlurl", args.getString("dlurl"));
                getActivity().startService(intent);
                Toast.makeText(getActivity(), "正在下载新版本...", Toast.LENGTH_SHORT).show();
                // In forced mode the dialog stays on screen, so the user cannot move past it.
                if (!forceUpdate) {
                    dismiss();
                }
            }
        });
        return view;
    }
}
