/*
 * A bottom-sheet dialog for choosing a language version of a business. onCreateView reads the
 * business from the arguments and asks a LanguagePresenter for businesses with the same via name;
 * the presenter answers through showLanguages, showState, onLanguageUpdated and
 * onLanguageSelected. Tapping the current language only closes the dialog, while tapping another
 * starts a change that shows progress and keeps the dialog from being cancelled until it succeeds
 * or fails. On success the choice goes to the host context through LanguageSelectionListener.
 */
package ai.welraro.android.sdk.messaging.language;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.util.NetworkUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.transition.TransitionManager;

import java.util.HashMap;
import java.util.List;

public class LanguageDialogFragment extends BottomSheetDialogFragment implements LanguageContract.View
{
    /**
     * Set only in onAttach, and only when the host context implements LanguageSelectionListener.
     */
    private LanguageSelectionListener listener;

    private ConstraintLayout displayView;
    private ConstraintLayout listContainer;
    private ConstraintLayout progressContainer;
    private ConstraintLayout errorContainer;
    private RecyclerView recyclerView;
    private LanguageContract presenter;
    /**
     * The business the dialog was opened for, read from the arguments. Row taps are compared
     * against its via name.
     */
    private Business business;
    private LanguageListAdapter adapter;
    private TextView errorCta;
    private ImageView dropdownArrow;

    /**
     * One listener serves every row; the adapter stores each row's Business as the view tag, which
     * is read back here.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The network is checked first, so a tap while offline shows the error state without
            // moving the selection or calling the presenter.
            if (!NetworkUtils.isNetworkAvailable(getContext()))
            {
                // error state
                showState(1003);
                return;
            }

            Business businessSelected = (Business) view.getTag();
            // Via names are compared ignoring case; choosing the language already in use just
            // closes the dialog.
            if (!businessSelected.getViaName().equalsIgnoreCase(business.getViaName()))
            {
                // The tick moves to the new row and the list is redrawn before the request starts.
                // The payload is null because row taps carry none.
                adapter.setSelectedBusiness(businessSelected);
                adapter.notifyDataSetChanged();
                presenter.changeLanguage(businessSelected, null);
                HashMap<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("Channel_Name", businessSelected.getViaName());
                eventAttributes.put("Business_Name", businessSelected.getName());
                eventAttributes.put("Selected_Language", businessSelected.getLanguageName());
                AnalyticsManager.sendEvent("Language_Selected", eventAttributes);
            }
            else
            {
                dismiss();
            }
        }
    };

    private void showLanguageList()
    {
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * The dialog cannot be cancelled while the change is in progress; showError and
     * onLanguageUpdated make it cancellable again.
     */
    private void showProgress()
    {
        getDialog().setCancelable(false);
        // The transition is started before the visibility changes so that those changes are
        // animated.
        TransitionManager.beginDelayedTransition(displayView);
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }

    private void showError()
    {
        getDialog().setCancelable(true);
        listContainer.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(displayView);
        progressContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context)
    {
        if (context instanceof LanguageSelectionListener)
        {
            listener = (LanguageSelectionListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutRes.welraro_language_list_display_view, container, false);

        this.displayView = view.findViewById(IdRes.cl_languagelistdisplayview);
        this.listContainer = view.findViewById(IdRes.cl_languagelistcontainer);
        this.progressContainer = view.findViewById(IdRes.cl_progressviewcontainer);
        this.errorContainer = view.findViewById(IdRes.cl_errorstatecontainer);
        this.recyclerView = view.findViewById(IdRes.rv_languagelistview);
        this.errorCta = view.findViewById(IdRes.tv_errorcta);
        this.dropdownArrow = view.findViewById(IdRes.iv_dropdownarrow);

        // The error call-to-action only closes the dialog, as the dropdown arrow does.
        this.errorCta.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        this.dropdownArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        presenter = new LanguagePresenter(this);
        // With reverse layout, item 0 is drawn at the bottom, so a list [A, B, C] appears as C, B,
        // A from top to bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The business is read under the same key that newInstance writes. If it is null, no
        // languages are fetched.
        business = getArguments().getParcelable("intent_extra_key_business");
        if (business != null)
        {
            presenter.fetchLanguages(business.getViaName());
        }

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // Committing while allowing state loss lets the dialog be added even after the host has
        // saved its state, but the dialog may then be missing after a restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public static LanguageDialogFragment newInstance(Business business)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_key_business", business);
        LanguageDialogFragment languageDialogFragment = new LanguageDialogFragment();
        languageDialogFragment.setArguments(bundle);
        return languageDialogFragment;
    }

    @Override
    public void showState(int state)
    {
        // Codes other than 1001, 1002 and 1003 are ignored.
        switch (state)
        {
            case 1001: // language list
                showLanguageList();
                break;
            case 1002: // progress
                showProgress();
                break;
            case 1003: // error
                showError();
                break;
        }
    }

    @Override
    public void showLanguages(List<Business> businesses)
    {
        // Each call builds a new adapter with the dialog's own business as the first selection,
        // then switches to the list state.
        adapter = new LanguageListAdapter(businesses, business, getContext(), itemClickListener);
        recyclerView.setAdapter(adapter);
        showState(1001);
    }

    @Override
    public void onLanguageSelected(Business business, BasePayload payload)
    {
        listener.onLanguageSelected(business, payload);
    }

    @Override
    public void onLanguageUpdated()
    {
        // Undoes the non-cancellable setting from showProgress before the dialog is dismissed.
        getDialog().setCancelable(true);
        dismiss();
    }

    public interface LanguageSelectionListener
    {
        void onLanguageSelected(Business business, BasePayload payload);
    }
}
