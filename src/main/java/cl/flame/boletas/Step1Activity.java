/*
 * An empty activity that adds nothing to AppCompatActivity.
 */
package cl.flame.boletas;

import android.support.v7.app.AppCompatActivity;

public class Step1Activity extends AppCompatActivity {
}
