/*
 * Turns each call to flash into a watt reading from the time elapsed since the previous call, and
 * adds it as a dated row and a colored bar in a horizontally scrolling chart. flash appends to
 * shared state (the sorted lists, the text buffer sb and the bar list) and recomputes the average
 * and daily-energy labels. send opens a dialog that checks an email address and only then calls
 * export. export writes the accumulated text to a cache file and offers it through an email app
 * chooser.
 */
package it.gm.watt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    BarGraph barGraph;
    LinearLayout ll_data;
    HorizontalScrollView scroll;
    TextView txt_media,txt_consumo_day;

    LayoutInflater inflater;
    View childLayout;
    /**
     * timeOld starts at 0, so the first flash measures the interval since the epoch and its
     * reading rounds down to 0.
     */
    long timeFirst = 0l,timeOld = 0l;
    StringBuilder sb;

    /**
     * aBars keeps bars in call order, while listCal and listTime are re-sorted ascending after
     * every add.
     */
    ArrayList<Bar> aBars = new ArrayList<>();
    ArrayList<Integer> listCal;
    ArrayList<Long> listTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ll_data = findViewById(R.id.ll_data);
        barGraph = findViewById(R.id.bargraph);
        scroll = findViewById(R.id.scroll);

        txt_media = findViewById(R.id.txt_media);
        txt_consumo_day = findViewById(R.id.txt_consumo_day);

        sb = new StringBuilder();
        timeFirst = System.currentTimeMillis();

        listCal = new ArrayList<>();
        listTime = new ArrayList<>();
    }

    public void flash(View view){
        long timeNow = System.currentTimeMillis();
        // 3600 divided by the seconds between calls; for example 3.6 s gives 1000 and 7.2 s gives
        // 500. Two calls in the same millisecond divide by 0.0, and the infinite result casts to
        // Integer.MAX_VALUE.
        int calc = (int)(3600 / ((timeNow - timeOld)/1000.0));

        listCal.add(calc);
        Collections.sort(listCal);

        listTime.add(timeNow);
        Collections.sort(listTime);

        //Write all data
        sb.append(getDate(timeNow)).append(",").append(String.valueOf(calc));
        // Each line has the form "dd-MM-yyyy HH:mm:ss.SSS,watts", and the whole buffer becomes the
        // exported file's content.
        sb.append("\n");

        //Add a row view for the new data
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        childLayout = inflater.inflate(R.layout.item_data, null);
        TextView txt_data = childLayout.findViewById(R.id.txt_data);
        // The date format has one space, so data[0] is the date and data[1] is the time, shown on
        // two lines.
        String[] data = getDate(timeNow).split(" ");
        txt_data.setText(data[0]+"\n"+data[1]);
        ll_data.addView(childLayout);

        //Set dynamically chart by data
        String color;
        // Below 200 W is green, 200 to 499 W is amber, and 500 W or more is red.
        if(calc < 200)
            color ="#6DD900";
        else if(calc < 500)
            color = "#FFBF00";
        else color = "#FF4D4D";
        Bar bar = new Bar();
        bar.setColor(Color.parseColor(color));
        bar.setValue(calc);
        bar.setValueString(String.valueOf(calc) + " W");
        aBars.add(bar);
        // The full bar list is passed each time, so the graph is redrawn with every reading so
        // far.
        barGraph.setBars(aBars);

        // Updated only after calc is computed, so the next call measures from this one.
        timeOld = timeNow;

        //Scroll at right chart value
        scroll.postDelayed(new Runnable() {
            public void run() {
                // Posted with a delay so the scroll runs after this method returns and the new row
                // and bar have been added.
                scroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 200L);

        //Calc day average
        float howTimeWorks = listTime.get(listTime.size()-1) - listTime.get(0);
        // Counts intervals per hour: 3 readings spread over 2 hours give 2 / 2 = 1.0. A single
        // reading gives 0/0, which is NaN and is shown as 0.
        double mediaWh = (listTime.size()-1) / (howTimeWorks/1000.0/3600.0);
        if(Double.isNaN(mediaWh))
            mediaWh = 0.0;
        txt_media.setText("Media W/h" + "\n" + String.format("%.2f",mediaWh));

        // Scales the hourly figure to a day and to kilowatt-hours: 500 gives 24 * 500 / 1000 =
        // 12.00.
        txt_consumo_day.setText((String.format("%.2f",24.0*mediaWh/1000.0)) + " Kwh" + "\n" + "al giorno");
    }

    public void send(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_email,null);
        final EditText et_email = view.findViewById(R.id.et_email);

        builder.setView(view)
                .setTitle("Esporta DATI")
                .setPositiveButton("Invia", new DialogInterface.OnClickListener() {
                    // Left empty because its real handler is attached after show(), when getButton
                    // no longer returns null.
                    public void onClick(DialogInterface dialog, int id) {
                        //Non faccio nulla
                    }
                })
                .setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Replacing the default listener keeps the dialog open when the address is rejected. Only
        // a valid address dismisses it and starts the export.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email.getText().toString().trim();
                if(!email.equals("") && isValidEmail(email)) {
                    dialog.dismiss();
                    export(email);
                } else
                    Toast.makeText(MainActivity.this, "Inserisci un indirizzo email valido!",
                            Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void export(String email){
        String data = sb.toString();
        FileOutputStream out = null;

        File folder = new File(getExternalCacheDir(), "app_directory");
        if (!folder.exists())
            folder.mkdir();
        try {
            File f = new File(folder, "tempWatt.txt");
            // The same file name is reused, so each export overwrites the previous file.
            out = new FileOutputStream(f);
            out.write(data.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Esportazione non riuscita!", Toast.LENGTH_SHORT).show();
            // Returning here skips the email step when the file could not be written.
            return;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try{
            File newF = new File(folder, "tempWatt.txt");
            // The mailto URI fills in the recipient, and EXTRA_STREAM attaches the file written
            // above.
            Intent i = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", email, null));
            i.putExtra(Intent.EXTRA_SUBJECT, "WattCorder");
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newF));
            startActivityForResult(Intent.createChooser(i, "Seleziona App Email"), 0);
        }catch (Exception e){
            Toast.makeText(this, "Esportazione non riuscita!", Toast.LENGTH_SHORT).show();
        }
    }

    private String getDate(long time) {
        // The pattern has millisecond precision, matching the millisecond timestamps passed in by
        // flash.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS",Locale.ITALIAN);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return dateFormat.format(cal.getTime());
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
