/*
 * Shows the about layout and nothing else; it keeps no state and handles no input of its own.
 */
package flower.crown.editor.photo.FlappeX;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The About screen, opened from txt_about on the launch screen.
 */
public class AboutMe extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
    }
}
