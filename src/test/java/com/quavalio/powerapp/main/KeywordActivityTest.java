/*
 * Tests KeywordActivity under Robolectric, reading results from its views, its toasts and
 * PrefStore, where the keywords are kept as one comma-joined string under PREF_ALIM_KEYWORD and
 * the switch as on or off. The add helper clears the toast record first, so a null result means
 * the keyword was accepted without a message. A screen opened with nothing stored starts with the
 * switch off, so those tests tap it on before adding.
 */
package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.quavalio.powerapp.push.util.PrefStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The keyword alerts screen (toggle, add with its refusals, remove, count, storage). */
@RunWith(RobolectricTestRunner.class)
public class KeywordActivityTest {

    /** KeywordActivity started with the intent the drawer's btn_alim_keyword uses. */
    private static KeywordActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordActivity.class);
        KeywordActivity screen = Robolectric.buildActivity(KeywordActivity.class, intent).setup().get();
        AppRun.idle();
        return screen;
    }

    private static String text(KeywordActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types a keyword and taps the add button; returns the toast it gave, if any. */
    private static String add(KeywordActivity screen, String keyword) {
        // Reset so that a null latest toast proves this add showed none.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.keywordActivity_etInputKeyword)).setText(keyword);
        screen.findViewById(R.id.keywordActivity_btnKeywordAdd).performClick();
        AppRun.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void drawerOpensScreenAndToggleStartsFromStoredState() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // Stored before the tap so the keyword screen finds the switch on when it opens.
        new PrefStore(main).putString("PREF_ALIM_KEYWORD_TOGGLE", "on");
        // Tapping the push toggle makes the keyword button visible.
        main.findViewById(R.id.btn_alim).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_alim_keyword).getVisibility());
        main.findViewById(R.id.btn_alim_keyword).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(KeywordActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the drawer started, the way the system would open it.
        KeywordActivity screen = Robolectric.buildActivity(KeywordActivity.class, started).setup().get();
        PrefStore pref = new PrefStore(screen);
        // The button's tag holds its state, and it starts from the stored value.
        assertEquals("on", screen.findViewById(R.id.keywordActivity_btnOnOffToggle).getTag());
        screen.findViewById(R.id.keywordActivity_btnOnOffToggle).performClick();
        assertEquals("off", pref.getString("PREF_ALIM_KEYWORD_TOGGLE", ""));
        // With the switch off, add is refused with a toast.
        assertEquals("키워드 수신설정 버튼을 ON 으로 설정해주세요.", add(screen, "sale"));
        screen.findViewById(R.id.keywordActivity_btnOnOffToggle).performClick();
        assertEquals("on", pref.getString("PREF_ALIM_KEYWORD_TOGGLE", ""));
        assertNull(add(screen, "sale"));
        // A single keyword is stored with no comma.
        assertEquals("sale", pref.getString("PREF_ALIM_KEYWORD", null));
    }

    @Test
    public void addRefusesBadKeywordsAndStopsAtTen() {
        KeywordActivity screen = open();
        PrefStore pref = new PrefStore(screen);
        screen.findViewById(R.id.keywordActivity_btnOnOffToggle).performClick();
        assertEquals("on", pref.getString("PREF_ALIM_KEYWORD_TOGGLE", ""));
        assertEquals("(0 / 10)", text(screen, R.id.keywordActivity_tvKeywordNum));
        // Empty input is refused.
        assertEquals("추가하려는 키워드를 입력하세요.", add(screen, ""));
        // A space is refused, with both a toast and an alert dialog.
        assertEquals("특수문자 및 공백문자는 포함될 수 없습니다.", add(screen, "new arrival"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("특수문자 및 공백문자는 포함될 수 없습니다.", shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle();
        // The dialog's neutral button leaves the input with its space removed.
        assertEquals("newarrival", text(screen, R.id.keywordActivity_etInputKeyword));
        // A symbol such as % is refused as well; nothing has been stored yet, so the key is still
        // absent.
        assertEquals("특수문자 및 공백문자는 포함될 수 없습니다.", add(screen, "50%"));
        assertNull(pref.getString("PREF_ALIM_KEYWORD", null));
        // Ten keywords fill the list, and each is accepted without a toast.
        for (int i = 1; i <= 10; i++) {
            assertNull(add(screen, "할인" + i));
        }
        assertEquals("(10 / 10)", text(screen, R.id.keywordActivity_tvKeywordNum));
        // The eleventh is refused at the limit of ten and is not stored.
        assertEquals("등록 가능한 키워드의 갯수는 10개 입니다.", add(screen, "eleven"));
        // Stored in insertion order, comma-joined, with no trailing comma.
        assertEquals("할인1,할인2,할인3,할인4,할인5,할인6,할인7,할인8,할인9,할인10", pref.getString("PREF_ALIM_KEYWORD", null));
    }

    @Test
    public void duplicateIsRefusedAndRowsRemoveThroughAdapter() {
        KeywordActivity screen = open();
        PrefStore pref = new PrefStore(screen);
        screen.findViewById(R.id.keywordActivity_btnOnOffToggle).performClick();
        add(screen, "shoes");
        add(screen, "bag");
        // Mixed case is kept as typed.
        add(screen, "Hat");
        // An exact repeat is refused and the stored list is left as it was.
        assertEquals("중복되는 키워드가 있어 추가되지 않습니다.", add(screen, "bag"));
        assertEquals("shoes,bag,Hat", pref.getString("PREF_ALIM_KEYWORD", null));
        assertEquals("(3 / 10)", text(screen, R.id.keywordActivity_tvKeywordNum));

        ListView list = (ListView) screen.findViewById(R.id.keywordActivity_lvKeyword);
        // populateItems lays the rows out so getChildAt can reach them; it is called again after
        // each removal because the rows change.
        shadowOf(list).populateItems();
        // Rows follow the stored order, so index 1 is bag.
        assertEquals("bag", ((TextView) list.getChildAt(1).findViewById(R.id.keywordRow_tvKeyword)).getText().toString());
        list.getChildAt(1).findViewById(R.id.keywordRow_btnDelete).performClick();
        // The row's delete button updates both the stored list and the count.
        assertEquals("shoes,Hat", pref.getString("PREF_ALIM_KEYWORD", null));
        assertEquals("(2 / 10)", text(screen, R.id.keywordActivity_tvKeywordNum));
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.keywordRow_btnDelete).performClick();
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.keywordRow_btnDelete).performClick();
        // Removing the last keyword removes the key instead of leaving an empty string.
        assertNull(pref.getString("PREF_ALIM_KEYWORD", null));
        assertEquals("(0 / 10)", text(screen, R.id.keywordActivity_tvKeywordNum));
        // Once the list is empty, adding starts a new list.
        assertNull(add(screen, "shoes"));
        assertEquals("shoes", pref.getString("PREF_ALIM_KEYWORD", null));
    }
}
