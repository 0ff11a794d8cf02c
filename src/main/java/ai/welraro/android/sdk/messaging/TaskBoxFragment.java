/*
 * Shows a business's tasks as a bottom-sheet list below a header with the business image, name and
 * preview text. newInstance stores the Business in the arguments, and onCreateView reads it back,
 * fills the header and wires the back and view-more controls. onViewCreated then creates a
 * TaskPresenterImpl and fetches the tasks. Its onTasksLoaded callback builds the adapter, shows a
 * view-more bar with the count beyond three, and after the next layout sets the sheet's peek
 * height and slides the list in. The hosting Context must implement TaskClickListener, which is
 * handed to each adapter.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AnimRes;
import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.TaskModel;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ImageTransform;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;
import java.util.List;

public class TaskBoxFragment extends Fragment implements TaskPresenter.TaskLoadCallback {

    private TaskPresenter presenter;
    private RecyclerView taskList;
    private RelativeLayout containerLayout, viewMoreContainer, channelInfoLayout;
    private ImageView businessImage, viewMoreArrows;
    private TextView channelNameText, channelPreviewText, taskCountText;
    private WelraroTextView viewMoreText;
    private TaskClickListener listener;
    private RelativeLayout rootLayout;
    private BottomSheetBehavior bottomSheet;
    private LinearLayout backParent;
    /**
     * Set in onAttach and used for resources, animations and the layout manager, so it is null
     * before the fragment is attached.
     */
    Context context;
    private TaskAdapter taskAdapter;
    private Business business;
    /**
     * Adapters keyed by the slug passed to onTasksLoaded. A later load with the same slug replaces
     * the stored entry.
     */
    private HashMap<String, TaskAdapter> adapterCache = new HashMap<>(1);

    public TaskBoxFragment() {
    }

    /**
     * The animation runs on rootLayout, and the list becomes visible only when it starts, so the
     * list appears together with the slide.
     */
    private void animateInTaskList(){
        Animation animation = AnimationUtils.loadAnimation(context, AnimRes.slide_in_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                taskList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootLayout.startAnimation(animation);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement TaskClickListener.
        listener = (TaskClickListener) context;
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_taskbox, container, false);
        rootLayout = view.findViewById(IdRes.rl_taskbox_fragment_root_layout);
        ImageView backImageView = view.findViewById(IdRes.iv_back);
        channelInfoLayout = view.findViewById(IdRes.rl_channel_information_layout);
        businessImage = view.findViewById(IdRes.iv_business_image);
        channelNameText = view.findViewById(IdRes.tv_channel_name);
        channelPreviewText = view.findViewById(IdRes.tv_channel_preview_text);
        taskList = view.findViewById(IdRes.task_list);
        viewMoreContainer = view.findViewById(IdRes.rl_view_more_container);
        viewMoreText = view.findViewById(IdRes.tv_view_more_text);
        viewMoreArrows = view.findViewById(IdRes.iv_view_more_arrows);
        taskCountText = view.findViewById(IdRes.tv_taskcount);
        CoordinatorLayout coordinatorLayout = view.findViewById(IdRes.cl_taskbox_container_layout);
        containerLayout = view.findViewById(IdRes.rl_container_layout);
        backParent = view.findViewById(IdRes.ll_back_parent);
        // BottomSheetBehavior.from throws IllegalArgumentException unless taskList is a child of a
        // CoordinatorLayout that has a BottomSheetBehavior in its layout params.
        bottomSheet = BottomSheetBehavior.from(taskList);

        // Keeps the view-more text and arrow icon in step with the sheet. Only the fully expanded
        // and collapsed states change them, so dragging or settling leaves them as they are.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    viewMoreText.setText(getResources().getString(StringRes.welraro_view_less));
                    viewMoreArrows.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_collapse));
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    viewMoreText.setText(getResources().getString(StringRes.welraro_view_more));
                    viewMoreArrows.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_expand));
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                //do nothing
            }
        });

        // Without arguments, business stays null and the header keeps its layout defaults.
        if (getArguments() != null && !getArguments().isEmpty()) {
            business = getArguments().getParcelable("intent_extra_key_business");
            if (business != null) {
                containerLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), ColorRes.welraro_color_primary));
                loadBusinessImage(business.getImageUrl());
                channelNameText.setText(business.getName());
                channelPreviewText.setText(business.getPreviewText());
            }
        }
        // getActivity is null once the fragment is detached, so the back tap is ignored in that
        // case.
        backParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // Before collapsing, the list scrolls back to the top, so the collapsed peek shows the
        // first rows.
        viewMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    taskList.smoothScrollToPosition(0);
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in onCreateView, after business has been read from the
        // arguments, so fetchTasks receives that business.
        presenter = new TaskPresenterImpl(this);
        presenter.fetchTasks(business);
    }

    /**
     * Loads a circle-cropped image at a dp112 square into businessImage, with a placeholder
     * drawable id set on the request.
     */
    private void loadBusinessImage(String url) {
        Resources resources = context.getResources();
        int inputSize = resources.getDimensionPixelSize(DimenRes.dp112);
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setTransformations(ImageTransform.circle());
        builder.setOverrideSize(inputSize, inputSize);
        builder.setPlaceholderId(DrawableRes.ic_placeholder_haptiklib);
        builder.setTag(url);
        ImageRequest imageRequest = builder.build();

        ImageLoader.downloadInto(businessImage, imageRequest);
    }

    public static TaskBoxFragment newInstance(Business business) {

        TaskBoxFragment fragment = new TaskBoxFragment();
        Bundle args = new Bundle();
        args.putParcelable("intent_extra_key_business", business);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Depends on views assigned in onCreateView, so it must be called after the view exists.
     */
    public void hideChannelInfo() {
        channelInfoLayout.setVisibility(View.GONE);
        containerLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    @Override
    public void onTasksLoaded(List<TaskModel> taskModels, String slug) {
        // The first three tasks fit the peek. For example, 5 tasks show the bar with a count of
        // "2", while 3 or fewer hide it.
        if (taskModels.size() > 3) {
            viewMoreContainer.setVisibility(View.VISIBLE);
            taskCountText.setText(String.valueOf(taskModels.size() - 3));
        } else {
            viewMoreContainer.setVisibility(View.GONE);
        }

        taskAdapter = new TaskAdapter(taskModels, listener);
        adapterCache.put(slug, taskAdapter);
        taskList.setAdapter(taskAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        taskList.setLayoutManager(layoutManager);

        // Peek height needs measured children, so it is computed on the next global layout. The
        // listener then removes itself, so each load sets the peek and runs the animation once.
        taskList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The adapter's count can exceed taskModels.size() when a header row is
                        // present, and getPeekHeight uses both counts to find the right row.
                        int adapterItemCount = taskList.getAdapter().getItemCount();
                        int peekHeight = getPeekHeight(adapterItemCount, taskModels.size(), layoutManager);
                        bottomSheet.setPeekHeight(peekHeight);
                        animateInTaskList();
                        taskList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Uses the last row for three or fewer tasks, and otherwise the third task's row, which follows
     * the header row when there is one. With 1 item that is index 0.
     */
    private int getPeekHeight(int adapterItemCount, int taskCount, LinearLayoutManager layoutManager) {
        if (taskCount <= 3)
            return layoutManager.getChildAt(adapterItemCount - 1).getBottom();

        // With a header, 5 tasks give 6 items and index 6 - 5 + 2 = 3, which is the third task.
        // Without a header, 5 - 5 + 2 = 2, which is also the third task.
        return layoutManager.getChildAt(adapterItemCount - taskCount + 2).getBottom();
    }

    /**
     * Does the same as tapping view-more while expanded: scrolls to the top and collapses the
     * sheet.
     */
    public void collapseTaskBox() {
        taskList.smoothScrollToPosition(0);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Implemented by the hosting Context, cast in onAttach, and passed to every TaskAdapter.
     */
    public interface TaskClickListener {
        void onTaskClicked(TaskModel taskModel);
    }

}
