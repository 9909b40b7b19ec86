/*
 * Shows one flashcard whose front and back are two views inside a card. A tap on the card, or on
 * either web view, turns the card with a two-stage rotationY animation. onCreate loads the
 * flashcard from LocalRepository by the id in its argument and casts the host to SummaryHost.
 * onCreateView loads the name and content HTML and sets the front as visible. isFrontShowing and
 * the card's clickable flag together track the face on show and block overlapping flips.
 */
package app.study;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.cardview.widget.CardView;

import io.seldatra.android.ui.CustomWebView;
import io.seldatra.statistics.R;
import app.model.Flashcard;
import app.util.LocalRepository;
import app.util.Logger;
import app.util.SummaryHost;

public class FlashcardFragment extends BaseFragment {
    /**
     * Cast from the host context in onCreate, so the host activity must be a SummaryHost.
     */
    private SummaryHost callbacks;

    /**
     * Set to true in onCreateView to match the visible front. It is toggled only when the whole
     * flip ends, so the midpoint listener still sees the old side.
     */
    private boolean isFrontShowing;
    private CardView cardView;
    private View frontView;
    private View backView;
    private View cardHolder;
    private CustomWebView nameWebView;
    private CustomWebView contentWebView;

    private Flashcard flashcard;

    private void flipCard() {
        Logger.trace();

        // a tap forwarded from the text while the card flips is ignored, as the card's own are
        if (!cardView.isClickable()) {
            return;
        }

        // block taps while the card flips
        cardView.setClickable(false);

        // rotate around the card's center
        cardHolder.setPivotX(cardHolder.getWidth() / 2);
        // Integer division here, so the pivot is the centre rounded down to whole pixels.
        cardHolder.setPivotY(cardHolder.getHeight() / 2);

        // rotate card onto its edge
        final ObjectAnimator flipToMiddle = ObjectAnimator.ofFloat(cardHolder,
                                                                   "rotationY",
                                                                   0,
                                                                   90);
        // Each half takes this resource time, so one full flip lasts twice as long.
        flipToMiddle.setDuration(getResources().getInteger(R.integer.card_flip_time_half));
        // Speeds up toward the edge-on point; the second half slows down out of it.
        flipToMiddle.setInterpolator(new AccelerateInterpolator());

        // swap the visible side at the midpoint
        flipToMiddle.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The flag still holds the side that was showing. If the front was up, the back is
                // shown now, while the card is edge-on and neither face can be seen.
                if (isFrontShowing) {
                    frontView.setVisibility(View.INVISIBLE);
                    backView.setVisibility(View.VISIBLE);
                } else {
                    frontView.setVisibility(View.VISIBLE);
                    backView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });

        // flip to end position
        final ObjectAnimator flipToEnd = ObjectAnimator.ofFloat(cardHolder,
                                                                "rotationY",
                                                                -90,
                                                                0);
        // Going from -90 to 0 carries on the turn from the opposite edge, so the card ends at
        // rotation 0 instead of 180.
        flipToEnd.setDuration(getResources().getInteger(R.integer.card_flip_time_half));
        flipToEnd.setInterpolator(new DecelerateInterpolator());

        // flip to middle, then from other side, reset flag, then clickable
        AnimatorSet animatorSet = new AnimatorSet();
        // The second half starts only after the first ends, so the face swap happens at exactly 90
        // degrees.
        animatorSet.playSequentially(flipToMiddle, flipToEnd);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.trace();

                // The flag is toggled before the card is made clickable again, so the next flip
                // starts from the correct side.
                isFrontShowing = !isFrontShowing;
                cardView.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        animatorSet.start();
    }

    /**
     * Uses the keys that BaseFragment reads into asset and index. No title is put, so title stays
     * null.
     */
    public static FlashcardFragment newInstance(Flashcard flashcard, int index) {
        Logger.debug("index: %d, flashcard: %s", index, flashcard);

        FlashcardFragment fragment = new FlashcardFragment();

        Bundle args = new Bundle();
        args.putParcelable("args_asset_1", flashcard);
        args.putInt("args_index", index);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace();

        // get parameters
        flashcard = (Flashcard) asset;
        // The argument supplies only the id; the shown card comes from the repository's current
        // record.
        flashcard = LocalRepository.getFlashcard(context, flashcard.id);
        Logger.debug("flashcard: %b", flashcard.state_saved);

        // get callback interface
        callbacks = (SummaryHost) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.trace();

        // Runs after the base class has loaded its banner; it enables home and menu on the host
        // each time the menu is created.
        callbacks.setHomeEnabled(true);
        callbacks.setMenuEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.trace();

        rootView = inflater.inflate(R.layout.fragment_flashcard,
                                    container,
                                    false);

        // change camera view
        cardHolder = rootView.findViewById(R.id.card_holder);
        final float scale = context.getResources().getDisplayMetrics().density;
        // A larger camera distance flattens the perspective during the rotationY flip. Scaling it
        // by density keeps the look the same across screens; for example, density 2 gives 6000.
        cardHolder.setCameraDistance(3000 * scale);

        // init flip flow / front / back views
        cardView = rootView.findViewById(R.id.card_view);
        cardView.setOnClickListener(this);
        frontView = rootView.findViewById(R.id.front_view);
        frontView.setVisibility(View.VISIBLE);
        backView = rootView.findViewById(R.id.back_view);
        // INVISIBLE, unlike GONE, keeps the back view in the layout while it is hidden.
        backView.setVisibility(View.INVISIBLE);

        // init card
        nameWebView = rootView.findViewById(R.id.web_name);
        nameWebView.loadDataWithBaseURL("file:///android_asset/",
                                        flashcard.name,
                                        null,
                                        null,
                                        null);
        // Web views take their own taps, so this forwards them to the card so that tapping the
        // text also flips it.
        nameWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.trace();
                cardView.performClick();
            }
        });
        contentWebView = rootView.findViewById(R.id.web_content);
        contentWebView.loadDataWithBaseURL("file:///android_asset/",
                                           flashcard.content,
                                           null,
                                           null,
                                           null);
        contentWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.trace();
                cardView.performClick();
            }
        });

        // set state
        isFrontShowing = true;

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.trace();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.trace();

        // The null checks skip web views that were never found.
        if (nameWebView != null) {
            nameWebView.destroy();
        }

        if (contentWebView != null) {
            contentWebView.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.trace();
    }

    /**
     * Only the card itself is handled here; every other id goes to the empty base handler.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.card_view:
                flipCard();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

}
