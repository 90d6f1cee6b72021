// Shaped like the view binding that the Android build generates for activity_main.xml.
package com.belneto.tetuntranslate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import com.belneto.tetuntranslate.R;

/**
 * Holds every view of the main layout that the app reaches by id, looked up once by bind, so
 * callers use fields instead of repeated findViewById calls. All fields are final and non-null. An
 * instance exists only when every view was found with the expected type.
 */
public final class ActivityMainBinding {
  /**
   * The inflated root, which bind casts to ScrollView; getRoot hands it out for setContentView or
   * attaching.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAiAssistant;

  @NonNull
  public final Button btnCamera;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnFavorite;

  @NonNull
  public final Button btnFavorites;

  @NonNull
  public final Button btnFile;

  @NonNull
  public final Button btnGallery;

  @NonNull
  public final Button btnHandwrite;

  @NonNull
  public final Button btnHistory;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnSpeak;

  @NonNull
  public final Button btnSwap;

  @NonNull
  public final Button btnTranslate;

  @NonNull
  public final Button btnVoice;

  @NonNull
  public final Button btnWordbook;

  @NonNull
  public final CardView detailCard;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final Spinner dictSpinner;

  @NonNull
  public final Spinner engineSpinner;

  @NonNull
  public final TextView homophoneText;

  @NonNull
  public final EditText inputText;

  /**
   * Hidden by PdfOcrJob when recognition finds no text.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CardView resultCard;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final Spinner sourceSpinner;

  @NonNull
  public final Spinner targetSpinner;

  /**
   * Hidden by SpeakTask both before playback and after a failure.
   */
  @NonNull
  public final ProgressBar ttsProgress;

  /**
   * Private, so only bind can build an instance, and only after every lookup succeeded.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button btnAiAssistant, @NonNull Button btnCamera, @NonNull Button btnCopy, @NonNull Button btnFavorite, @NonNull Button btnFavorites, @NonNull Button btnFile, @NonNull Button btnGallery, @NonNull Button btnHandwrite, @NonNull Button btnHistory, @NonNull Button btnPlay, @NonNull Button btnSettings, @NonNull Button btnSpeak, @NonNull Button btnSwap, @NonNull Button btnTranslate, @NonNull Button btnVoice, @NonNull Button btnWordbook, @NonNull CardView detailCard, @NonNull TextView detailText, @NonNull Spinner dictSpinner, @NonNull Spinner engineSpinner, @NonNull TextView homophoneText, @NonNull EditText inputText, @NonNull ProgressBar progressBar, @NonNull CardView resultCard, @NonNull TextView resultText, @NonNull Spinner sourceSpinner, @NonNull Spinner targetSpinner, @NonNull ProgressBar ttsProgress) {
    this.rootView = rootView;
    this.btnAiAssistant = btnAiAssistant;
    this.btnCamera = btnCamera;
    this.btnCopy = btnCopy;
    this.btnFavorite = btnFavorite;
    this.btnFavorites = btnFavorites;
    this.btnFile = btnFile;
    this.btnGallery = btnGallery;
    this.btnHandwrite = btnHandwrite;
    this.btnHistory = btnHistory;
    this.btnPlay = btnPlay;
    this.btnSettings = btnSettings;
    this.btnSpeak = btnSpeak;
    this.btnSwap = btnSwap;
    this.btnTranslate = btnTranslate;
    this.btnVoice = btnVoice;
    this.btnWordbook = btnWordbook;
    this.detailCard = detailCard;
    this.detailText = detailText;
    this.dictSpinner = dictSpinner;
    this.engineSpinner = engineSpinner;
    this.homophoneText = homophoneText;
    this.inputText = inputText;
    this.progressBar = progressBar;
    this.resultCard = resultCard;
    this.resultText = resultText;
    this.sourceSpinner = sourceSpinner;
    this.targetSpinner = targetSpinner;
    this.ttsProgress = ttsProgress;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater. With true it would return the parent, and bind would
    // then search and cast that parent instead of the inflated root. The parent is still used for
    // layout params, and the view is added by hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the missing view.
    // Lookups run in this order, and the first missing view is the one reported.
    missingId: {
      id = R.id.btnAiAssistant;
      // findViewById searches rootView and all its descendants. A view with this id but another
      // type fails the implicit cast with ClassCastException instead of reaching the null check.
      Button btnAiAssistant = rootView.findViewById(id);
      if (btnAiAssistant == null) {
        // Leaves the labeled block, skipping the constructor call and landing on the error path.
        break missingId;
      }

      id = R.id.btnCamera;
      Button btnCamera = rootView.findViewById(id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      Button btnCopy = rootView.findViewById(id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnFavorite;
      Button btnFavorite = rootView.findViewById(id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btnFavorites;
      Button btnFavorites = rootView.findViewById(id);
      if (btnFavorites == null) {
        break missingId;
      }

      id = R.id.btnFile;
      Button btnFile = rootView.findViewById(id);
      if (btnFile == null) {
        break missingId;
      }

      id = R.id.btnGallery;
      Button btnGallery = rootView.findViewById(id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btnHandwrite;
      Button btnHandwrite = rootView.findViewById(id);
      if (btnHandwrite == null) {
        break missingId;
      }

      id = R.id.btnHistory;
      Button btnHistory = rootView.findViewById(id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      Button btnPlay = rootView.findViewById(id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = rootView.findViewById(id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnSpeak;
      Button btnSpeak = rootView.findViewById(id);
      if (btnSpeak == null) {
        break missingId;
      }

      id = R.id.btnSwap;
      Button btnSwap = rootView.findViewById(id);
      if (btnSwap == null) {
        break missingId;
      }

      id = R.id.btnTranslate;
      Button btnTranslate = rootView.findViewById(id);
      if (btnTranslate == null) {
        break missingId;
      }

      id = R.id.btnVoice;
      Button btnVoice = rootView.findViewById(id);
      if (btnVoice == null) {
        break missingId;
      }

      id = R.id.btnWordbook;
      Button btnWordbook = rootView.findViewById(id);
      if (btnWordbook == null) {
        break missingId;
      }

      id = R.id.detailCard;
      CardView detailCard = rootView.findViewById(id);
      if (detailCard == null) {
        break missingId;
      }

      id = R.id.detailText;
      TextView detailText = rootView.findViewById(id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.dictSpinner;
      Spinner dictSpinner = rootView.findViewById(id);
      if (dictSpinner == null) {
        break missingId;
      }

      id = R.id.engineSpinner;
      Spinner engineSpinner = rootView.findViewById(id);
      if (engineSpinner == null) {
        break missingId;
      }

      id = R.id.homophoneText;
      TextView homophoneText = rootView.findViewById(id);
      if (homophoneText == null) {
        break missingId;
      }

      id = R.id.inputText;
      EditText inputText = rootView.findViewById(id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resultCard;
      CardView resultCard = rootView.findViewById(id);
      if (resultCard == null) {
        break missingId;
      }

      id = R.id.resultText;
      TextView resultText = rootView.findViewById(id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.sourceSpinner;
      Spinner sourceSpinner = rootView.findViewById(id);
      if (sourceSpinner == null) {
        break missingId;
      }

      id = R.id.targetSpinner;
      Spinner targetSpinner = rootView.findViewById(id);
      if (targetSpinner == null) {
        break missingId;
      }

      id = R.id.ttsProgress;
      ProgressBar ttsProgress = rootView.findViewById(id);
      if (ttsProgress == null) {
        break missingId;
      }

      // Reached only when all 28 lookups found their views. The cast throws ClassCastException if
      // the layout's root is not a ScrollView.
      return new ActivityMainBinding((ScrollView) rootView, btnAiAssistant, btnCamera, btnCopy, btnFavorite, btnFavorites, btnFile, btnGallery, btnHandwrite, btnHistory, btnPlay, btnSettings, btnSpeak, btnSwap, btnTranslate, btnVoice, btnWordbook, detailCard, detailText, dictSpinner, engineSpinner, homophoneText, inputText, progressBar, resultCard, resultText, sourceSpinner, targetSpinner, ttsProgress);
    }
    // getResourceName returns package:type/entry, so a missing btnCamera produces a message ending
    // in id/btnCamera.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
