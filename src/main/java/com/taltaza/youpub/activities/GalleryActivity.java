/*
 * Shows a full-screen image slider for one item passed in the starting intent, titled with that
 * item's name, with an up arrow that goes back. onCreate takes the images from the event extra if
 * it is present, otherwise from the partner extra. It adds one slide per image URL in list order,
 * then sets the transition and the slide duration.
 */
package com.taltaza.youpub.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Evento;
import com.taltaza.youpub.model.Partner;

import java.util.List;

/**
 * Galleria di immagini dell'evento ("evento") o del partner ("partner") passato come extra.
 */
public class GalleryActivity extends AppCompatActivity {

    private static final String TAG = "GalleryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both extras are read, but the event takes priority, so an intent carrying both shows the
        // event.
        Evento evento = getIntent().getParcelableExtra("evento");
        Partner partner = getIntent().getParcelableExtra("partner");
        List<String> immagini;
        if (evento != null) {
            setTitle(evento.getTitle());
            immagini = evento.getGallery();
        } else {
            setTitle(partner.getTitle());
            immagini = partner.getGallery();
        }

        SliderLayout mGallerySlider = (SliderLayout) findViewById(R.id.slider);
        // Each URL becomes its own slide, scaled to fit inside the view without cropping. An empty
        // gallery leaves the slider with no slides.
        for (String immagine : immagini) {
            DefaultSliderView imageView = new DefaultSliderView(this);
            imageView.image(immagine).setScaleType(BaseSliderView.ScaleType.CenterInside);
            mGallerySlider.addSlider(imageView);
        }
        mGallerySlider.setPresetTransformer(SliderLayout.Transformer.Default);
        // The interval between slides is in milliseconds, so this is four seconds per slide.
        mGallerySlider.setDuration(4000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button. Every other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
