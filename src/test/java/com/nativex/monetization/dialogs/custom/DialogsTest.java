/*
 * Robolectric tests that build dialog widgets inside a live activity and check them through the
 * layout classes' id constants rather than resources. They check three things. The featured-offer
 * dialog shows an offer's name and action message and passes body-button clicks to its listener.
 * The dialog-button listener interface receives the positive-button value from a stock
 * AlertDialog. The call-to-action title's ViewSwitcher moves back and forth between its thank-you
 * view and its reward view. setUp gives each test a fresh activity.
 */
package com.nativex.monetization.dialogs.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.listeners.OnDialogButtonClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Activity activity;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume, so a dialog shown on it
		// has a window to attach to.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Finds the view with this id under root and returns its text; a missing id or a view that is
	 * not a TextView throws and fails the test.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void featuredOfferDialogShowsTheOfferAndFiresItsListeners() {
		OfferFull offer = new OfferFull();
		offer.setDisplayName("Play Quest");
		offer.setShortConversionActionMessage("Reach level 5");
		final List<String> clicks = new ArrayList<String>();
		FeaturedOfferDialog dialog = new FeaturedOfferDialog(activity);
		dialog.setOffer(offer);
		dialog.setOnButtonClickListener(v -> clicks.add("button"));
		dialog.show();
		// The decor view holds the whole dialog window, so ids from the title, body and offer
		// layouts can all be found beneath it.
		View content = dialog.getWindow().getDecorView();
		assertEquals("Play Quest", text(content, OfferLayout.ID_NAME));
		assertEquals("Reach level 5", text(content, OfferLayout.ID_DESCRIPTION));
		assertEquals("Get It!", text(content, FeaturedDialogBody.ID_BUTTON));

		// Only the body button reaches the listener; the close click below adds nothing to the
		// list and dismisses the dialog instead, which the isShowing check confirms.
		content.findViewById(FeaturedDialogBody.ID_BUTTON).performClick();
		content.findViewById(FeaturedDialogTitle.ID_CLOSE).performClick();
		assertEquals(Arrays.asList("button"), clicks);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aDialogButtonListenerKnowsThePositiveButton() {
		final List<Integer> clicks = new ArrayList<Integer>();
		// The same listener serves both buttons, so only the recorded which value tells the clicks
		// apart.
		OnDialogButtonClick listener = (d, which) -> clicks.add(which);
		AlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton("OK", listener).setNegativeButton("No", listener).show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks as a message on the main looper, so the listener runs
		// only once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Comparing against the listener interface's own constant ties it to the DialogInterface
		// value that the click produced.
		assertEquals(Arrays.asList(OnDialogButtonClick.BUTTON_POSITIVE), clicks);
	}

	@Test
	public void ctaTitleSwitchesBetweenItsTwoTexts() {
		CTADialogTitle title = new CTADialogTitle(activity);
		title.setPrimaryText("Thanks for watching!");
		title.setSecondaryText("5", "Coins");
		ViewSwitcher switcher = (ViewSwitcher) title.findViewById(CTADialogTitle.ID_TITLE);
		// The thank-you view is current before any switch.
		assertEquals(CTADialogTitle.ID_THANKS_TITLE, switcher.getCurrentView().getId());
		assertEquals("Thanks for watching!", text(title, CTADialogTitle.ID_THANKS_TITLE_TEXT));

		title.switchText();
		assertEquals(CTADialogTitle.ID_REWARD_TITLE, switcher.getCurrentView().getId());
		// The reward line is three separate text views, joined here with spaces; the earned text
		// carries its own line break.
		assertEquals("You've\nearned 5 Coins!", text(title, CTADialogTitle.ID_REWARD_TITLE_EARNED) + " "
				+ text(title, CTADialogTitle.ID_REWARD_TITLE_QUANTITY) + " " + text(title, CTADialogTitle.ID_REWARD_TITLE_CURRENCY));

		// A second switch returns to the first view, so switchText toggles between the two.
		title.switchText();
		assertEquals(CTADialogTitle.ID_THANKS_TITLE, switcher.getCurrentView().getId());
	}
}
