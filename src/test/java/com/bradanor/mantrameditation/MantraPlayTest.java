package com.bradanor.mantrameditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bradanor.mantrameditation.utils.PublicClass;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MantraPlayTest extends AppTest {
    @Test
    public void tappedMantraPlaysElevenTimesThenCloses() {
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        MantraPlayActivity play = opened(main, MantraPlayActivity.class);
        assertEquals("Gayatri Mantra", play.getSupportActionBar().getTitle());

        click(play, R.id.lr_btn11);
        assertEquals("1/11", text(play.getWindow().getDecorView(), R.id.textCount));
        playFor(2);
        assertEquals("3/11", text(play.getWindow().getDecorView(), R.id.textCount));
        assertTrue(PublicClass.mpl.isPlaying());
        playFor(9);
        assertTrue(play.isFinishing());
        assertEquals(0, PublicClass.count);
        assertEquals(0, PublicClass.Total);
    }
}
