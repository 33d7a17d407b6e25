package com.bradanor.mantrameditation;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mantrameditation.utils.PublicClass;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MantraActivityTest extends AppTest {
    @Test
    public void mainScreenListsEachMantra() {
        MantraActivity main = Robolectric.buildActivity(MantraActivity.class).setup().get();
        assertEquals("Mantra", main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(R.id.listView1);
        assertEquals(PublicClass.ListCat.length, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(PublicClass.ListCat[i],
                    ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
    }
}
