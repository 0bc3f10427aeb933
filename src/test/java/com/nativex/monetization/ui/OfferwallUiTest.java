/*
 * Robolectric tests for the offerwall row, top bar and sorting bar. The SelectedCurrencyManager
 * singleton links them. setUp installs two currencies, Coins and Gems. The row reads the selected
 * index to pick which of an offer's publisher currencies it shows, and the sorting bar's currency
 * spinner writes that index back. Listener callbacks from the bars are recorded in order in calls,
 * so each assertion checks both which listeners fired and their sequence.
 */
package com.nativex.monetization.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.manager.SelectedCurrencyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferwallUiTest {

    private Activity activity;
    /**
     * A new list comes with each test instance, and calls.clear() lets the sorting-bar half start
     * from nothing after the top-bar half.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The singleton outlives a single test, so its currencies are replaced before every test.
        // Amounts are null because only the display names are needed to fill the spinner.
        SelectedCurrencyManager.getInstance().setCurrencies(Arrays.asList(currency("Coins", null), currency("Gems", null)));
    }

    private static VirtualCurrency currency(String name, String amount) {
        VirtualCurrency c = new VirtualCurrency();
        c.setDisplayName(name);
        c.setAmount(amount);
        return c;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rowShowsTheOfferWithTheRewardInTheSelectedCurrency() {
        OfferBasic offer = new OfferBasic();
        offer.setDisplayName("Play Quest");
        offer.setShortConversionActionMessage("Reach level 5");
        // The offer's currencies follow the manager's order, Coins then Gems, so the selected
        // index picks the matching reward.
        offer.getPublisherCurrencies().addAll(Arrays.asList(currency("Coins", "100"), currency("Gems", "3")));
        OfferwallRow row = new OfferwallRow(activity, DeviceScreenSize.MEDIUM);
        // With the first currency selected the row shows "+100". With no purchase price set, the
        // cost label reads FREE.
        row.setOfferData(offer);
        assertEquals("Play Quest", text(row, OfferwallRow.ID_OFFER_TITLE));
        assertEquals("Reach level 5", text(row, OfferwallRow.ID_OFFER_DESCRIPTION));
        assertEquals("+100", text(row, OfferwallRow.ID_OFFER_AWARDED));
        assertEquals("FREE", text(row, OfferwallRow.ID_OFFER_COST));

        // Changing the selection does not redraw the row by itself; setOfferData is called again
        // to make it re-read the manager.
        SelectedCurrencyManager.getInstance().setSelectedCurrencyIndex(1);
        // Any purchase price, here 0.99, turns the cost label to PAID.
        offer.setPurchasePrice("0.99");
        row.setOfferData(offer);
        assertEquals("+3", text(row, OfferwallRow.ID_OFFER_AWARDED));
        assertEquals("PAID", text(row, OfferwallRow.ID_OFFER_COST));

        // an offer that pays only in the first currency shows no amount in the second
        offer.getPublisherCurrencies().remove(1);
        row.setOfferData(offer);
        // With no second currency left, only the "+" prefix remains.
        assertEquals("+", text(row, OfferwallRow.ID_OFFER_AWARDED));
    }

    @Test
    public void topBarAndSortingBarCallTheirListeners() {
        OfferwallTopBar top = new OfferwallTopBar(activity, DeviceScreenSize.SMALL);
        top.setCloseListener(v -> calls.add("close"));
        top.setRewardsListener(v -> calls.add("rewards"));
        top.setHistoryListener(v -> calls.add("history"));
        top.findViewById(OfferwallTopBar.ID_CLOSE).performClick();
        top.findViewById(OfferwallTopBar.ID_HISTORY).performClick();
        // Once history is selected its button is hidden (GONE), while the rewards button stays
        // clickable.
        top.setHistorySelected();
        assertEquals(View.GONE, top.findViewById(OfferwallTopBar.ID_HISTORY).getVisibility());
        top.findViewById(OfferwallTopBar.ID_REWARDS).performClick();
        // The order matches the click order: close, history, rewards.
        assertEquals(Arrays.asList("close", "history", "rewards"), calls);

        calls.clear();
        SortingBar bar = new SortingBar(activity, new SortByListener() {
            public void onSortSelectionChange(int position) {
                calls.add("sort " + position);
            }

            public void onCurrencyChange(int position) {
                calls.add("currency " + position);
            }
        }, DeviceScreenSize.SMALL);
        // The bar is attached to the activity and the looper is idled so the spinners lay out and
        // post their first selections before the test changes them.
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) bar.findViewById(SortingBar.ID_SORT_SPINNER)).setSelection(2, false);
        ((Spinner) bar.findViewById(SortingBar.ID_CURRENCY_SPINNER)).setSelection(1, false);
        // Spinner selection callbacks arrive through the main looper, so they are recorded only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // the sort spinner's first, automatic selection is not reported
        assertEquals(Arrays.asList("currency 0", "sort 2", "currency 1"), calls);
        // Position 2 of the sort spinner maps to PURCHASE_PRICE.
        assertEquals(SortOrder.PURCHASE_PRICE, bar.getSelectedSortOrder());
        // The currency spinner's selection is written into the shared manager, which the row
        // reads.
        assertEquals(1, SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex());
    }
}
