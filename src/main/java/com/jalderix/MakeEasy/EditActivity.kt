/*
 * Lets the user edit an existing answer or question. onCreate fills the form from the companion's
 * answer or query, chosen by editTitle, and a row of formatting buttons appends HTML snippets to
 * the detail field. On submit the input is checked. If an interstitial ad is loaded it is shown
 * first, and the change is sent from its dismissed or failed-to-show callback; if no ad is loaded
 * the change is sent at once. editAnswer and editQuestion each build a GET URL from a date-based
 * token and encoded fields, send it through Constant's Volley queue and report the server's
 * message, so the companion fields must be assigned before this activity starts.
 */
package com.jalderix.MakeEasy

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.jalderix.MakeEasy.dialog.EditBox
import com.jalderix.MakeEasy.dialog.Loader
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.model.Answer
import com.jalderix.MakeEasy.model.Query
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class EditActivity : AppCompatActivity() {

    /**
     * Holds a ready interstitial, or null while none has loaded. The submit path clears it after
     * showing it, so one ad is never shown twice, and then asks loadInterstitialAd for the next
     * one.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When Constant.restartIfSessionLost returns true, onCreate stops here before
        // setContentView, so none of the views or listeners below are set up.
        if (Constant.restartIfSessionLost(this)) return
        setContentView(R.layout.activity_edit)


        // The banner is built in code and added to the adView container before its unit id and
        // size are set and loading starts. The interstitial is preloaded here so it may be ready
        // by the time the user submits.
        val adLayout = findViewById<LinearLayout>(R.id.adView)
        val adView = AdView(this)
        adLayout.addView(adView)
        adView.adUnitId = getString(R.string.banner_id)
        adView.setAdSize(Constant.getAdSize(this, false))
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        loadInterstitialAd()


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The navigation arrow just finishes the activity, so edits not yet submitted are dropped.
        toolbar.setNavigationOnClickListener { view: View? -> finish() }
        toolbar.title = editTitle


        val title: EditText = findViewById(R.id.title)
        val tag: EditText = findViewById(R.id.tag)
        val detail: EditText = findViewById(R.id.detail)
        // In answer mode the title and tag fields are hidden, but the title still receives
        // answer.question, so the non-empty title check on submit depends on that question. In
        // question mode all three fields are editable and filled from query. If editTitle matches
        // neither constant, the fields keep their layout defaults.
        if(editTitle==Constant.EDIT_ANSWER){
            title.setHint("Your Query Title")
            detail.setHint("Your Answer Here")
            title.isEnabled=false
            title.setText(answer.question)
            tag.visibility= View.GONE
            title.visibility= View.GONE
            detail.setText(answer.details)
        }else if(editTitle==Constant.EDIT_QUESTION){
            title.setHint("Your Query Title")
            detail.setHint("Your Query in Detail")
            title.isEnabled=true
            tag.visibility= View.VISIBLE
            title.setText(query.question)
            detail.setText(query.details)
            tag.setText(query.tags)
        }



        // Each formatting button opens an EditBox of one kind, and the HTML it returns is appended
        // to the end of detail rather than at the cursor. For example, "Hi" followed by a returned
        // snippet S becomes "Hi" then S. The buttons below repeat this pattern and differ only in
        // the EditBox kind.
        findViewById<TextView>(R.id.addImg).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.IMAGE,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })

        findViewById<TextView>(R.id.addLink).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.LINK,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })

        findViewById<TextView>(R.id.addBullet).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.BULLET,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })


        findViewById<TextView>(R.id.addList).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.LIST,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })


        findViewById<TextView>(R.id.addCode).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.CODE,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })

        findViewById<TextView>(R.id.addColor).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.BG_COLOR,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })

        findViewById<TextView>(R.id.addBold).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.BOLD,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })

        findViewById<TextView>(R.id.addItalic).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.ITALIC,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })

        findViewById<TextView>(R.id.addText).setOnClickListener(View.OnClickListener {
            view: View? ->
            val editBox = EditBox(
                this@EditActivity,
                EditBox.TEXT_COLOR,
                object : EditBox.OnSubmitListener {
                    override fun onSubmit(html: String) {
                        val text = detail.text.toString()
                        detail.setText(text + html)
                    }
                })
            editBox.show()
        })

        // Adds a line-break tag with no dialog, so "line one" becomes "line one<br/>".
        findViewById<TextView>(R.id.addNext).setOnClickListener(View.OnClickListener {
            view: View? ->
            val text = detail.text.toString()
            detail.setText("$text<br/>")
        })



        // Preview passes the current detail through Constant.htmlData and renders the result in a
        // WebView inside an AlertDialog, so the user sees formatted output instead of raw tags.
        findViewById<TextView>(R.id.addSee).setOnClickListener(View.OnClickListener {
            view: View? ->
            val alertDialog = AlertDialog.Builder(this)
            val webView = WebView(this)
            val data = Constant.htmlData(detail.text.toString())

            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", null)
            // With a plain WebViewClient set, links tapped in the preview load inside this WebView
            // instead of being handed to another app.
            webView.webViewClient = WebViewClient()
            alertDialog.setView(webView)
            alertDialog.show()
        })



        // Clear empties only the detail text; the title and tags stay as they are.
        findViewById<TextView>(R.id.addClear).setOnClickListener(View.OnClickListener {
            view: View? ->
            detail.setText(
                ""
            )
        })

        // The keyboard is hidden for each of the three fields and then for whichever view holds
        // focus, so it does not cover the ad or popup that follows.
        findViewById<TextView>(R.id.submit).setOnClickListener(View.OnClickListener {
            Constant.hideSoftKeyboard(this, detail)
            Constant.hideSoftKeyboard(this, title)
            Constant.hideSoftKeyboard(this, tag)

            if(currentFocus!=null) {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }


            // Title and detail must both be non-empty strings; text made only of spaces still
            // counts as filled.
            if(title.text.toString()!=""&&detail.text.toString()!="") {

                // Answer mode: when an ad is ready, the edit is sent from whichever callback
                // fires, dismissed or failed to show. The request therefore goes out once either
                // way, and the detail text is read at that moment.
                if(editTitle==Constant.EDIT_ANSWER){
                    if(mInterstitialAd!=null) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    mInterstitialAd = null
                                    loadInterstitialAd()
                                    // The first argument is QueryActivity.query.cid, which
                                    // editAnswer sends as the que parameter; the answer itself is
                                    // identified there by answer.nid.
                                    editAnswer(
                                        QueryActivity.query.cid, detail.text.toString(), Constant
                                            .user.name
                                    )
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    super.onAdFailedToShowFullScreenContent(adError)
                                    mInterstitialAd = null
                                    loadInterstitialAd()
                                    editAnswer(
                                        QueryActivity.query.cid, detail.text.toString(), Constant
                                            .user.name
                                    )
                                }
                            })
                        }
                        if (mInterstitialAd != null) {
                            mInterstitialAd!!.show(this@EditActivity)
                        }
                    }else{
                        editAnswer(
                            QueryActivity.query.cid, detail.text.toString(), Constant
                                .user.name
                        )
                    }
                }else if(editTitle==Constant.EDIT_QUESTION){
                    // Tag rules are checked in order and only the first failure is shown: empty,
                    // then '#', then a space. "kotlin,android" passes these checks, while "kotlin
                    // android" fails on the space.
                    if(tag.text.toString()==""){
                        Popup(this,"ERROR !","Atleast one tag needed!",true).show()
                    }else if(tag.text.toString().contains("#")){
                        Popup(this,"ERROR !","# not allowed!",true).show()
                    }else if(tag.text.toString().contains(" ")){
                        Popup(this,"ERROR !","space not allowed!",true).show()
                    }else{
                        // Question mode follows the same ad-then-send pattern as the answer path.
                        // Title, detail and tags are read when the callback fires, not when the
                        // button was pressed.
                        if(mInterstitialAd!=null) {
                            if (mInterstitialAd != null) {
                                mInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent()
                                        mInterstitialAd = null
                                        loadInterstitialAd()
                                        editQuestion(
                                            title.text.toString(), detail.text.toString()
                                            , tag.text.toString(), (Constant.user.name)
                                        )
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        super.onAdFailedToShowFullScreenContent(adError)
                                        mInterstitialAd = null
                                        loadInterstitialAd()
                                        editQuestion(
                                            title.text.toString(), detail.text.toString()
                                            , tag.text.toString(), (Constant.user.name)
                                        )
                                    }
                                })
                            }
                            if (mInterstitialAd != null) {
                                mInterstitialAd!!.show(this@EditActivity)
                            }
                        }else{
                            editQuestion(
                                title.text.toString(), detail.text.toString()
                                , tag.text.toString(), (Constant.user.name)
                            )
                        }
                    }
                }
            }else{
                // Reached only when title or detail is empty; the tag checks and ad are skipped.
                Popup(this,"ERROR !","Fill all the field!",true).show()
            }


        })

    }



    /**
     * Requests one interstitial. On failure it clears the field and asks again at once, repeating
     * until one loads or the activity is destroyed. On success the ad is stored for the submit
     * path to show.
     */
    fun loadInterstitialAd(){
        var adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this,getString(R.string.interstitial_id), adRequest, object : InterstitialAdLoadCallback(){
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                mInterstitialAd = null
                if (!isDestroyed) loadInterstitialAd()
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                super.onAdLoaded(interstitialAd)
                mInterstitialAd = interstitialAd
            }

        })
    }



    /**
     * Shows a Loader before any work, and every outcome dismisses it: a success reply, a failure
     * reply, a JSON parse error or a Volley error.
     */
    fun editAnswer(que: String,des: String,cre: String){
        val loader = Loader(this)
        loader.show()
        // auth token: Base64 of today's date followed by the app key
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val currentDate = sdf.format(Date())
        val dataToEncode = currentDate + "makeeasy"
        val authenticationKey: String =
            String(Base64.encode(dataToEncode.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT), StandardCharsets.UTF_8)

        // The base address is kept Base64-encoded in Constant and decoded on each call; the
        // endpoint name is appended directly to the decoded text.
        val url: String =
            String(Base64.decode(Constant.BASE_URL, Base64.DEFAULT),StandardCharsets.UTF_8)
        // Each user value is URL-encoded with UTF-8, so "a b&c" becomes "a+b%26c" and spaces or
        // ampersands in an answer cannot split the query string. The nid is appended as it is.
        val mainUrl = url + "update_answer?auth=" + authenticationKey + "&que=" + URLEncoder.encode(que, "UTF-8") +
                "&des=" + URLEncoder.encode(des, "UTF-8") + "&cre=" +
                URLEncoder.encode(cre, "UTF-8") + "&nid=" + answer.nid

        // The request carries no body, so it is sent as a GET and the whole edit travels in the
        // URL.
        val queue = Constant.queue(this)
        val request =
            JsonObjectRequest(mainUrl, Response.Listener { response: JSONObject ->
                try {
                        loader.dismiss()
                        // A reply whose status is not "success" shows its message in a Popup. A
                        // reply missing status or message throws JSONException, which the catch
                        // below turns into a popup.
                        if (response.getString("status") == "success") {
                            // Success only shows a toast; the activity stays open and nothing on
                            // screen is reloaded.
                            Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()

                        } else {
                            Popup(
                                this,
                                "ERROR !",
                                response.getString("message"),
                                true
                            ).show()
                        }
                } catch (ex: JSONException) {
                    loader.dismiss()
                    Popup(this, "ERROR !", ex.message, true).show()
                }
            }, Response.ErrorListener { error: VolleyError ->
                    loader.dismiss()
                    // Network and HTTP failures show the Volley message, which may be null.
                    Popup(this, "ERROR !", error.message, true).show()
                })
        queue.add(request)
    }


    /**
     * Works like editAnswer, but calls update_question, adds the encoded tag string and identifies
     * the question by query.cid instead of answer.nid.
     */
    fun editQuestion(que: String,des: String,tag:String,cre: String){
        val loader = Loader(this)
        loader.show()
        // auth token: Base64 of today's date followed by the app key
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val currentDate = sdf.format(Date())
        val dataToEncode = currentDate + "makeeasy"
        val authenticationKey: String =
            String(Base64.encode(dataToEncode.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT), StandardCharsets.UTF_8)

        val url: String =
            String(Base64.decode(Constant.BASE_URL, Base64.DEFAULT),StandardCharsets.UTF_8)
        val mainUrl = url + "update_question?auth=" + authenticationKey + "&que=" + URLEncoder.encode(que, "UTF-8") +
                "&des=" + URLEncoder.encode(des, "UTF-8") + "&tag=" + URLEncoder.encode(tag, "UTF-8") + "&cre=" +
                URLEncoder.encode(cre, "UTF-8") + "&cid=" + query.cid

        val queue = Constant.queue(this)
        val request =
            JsonObjectRequest(mainUrl, Response.Listener { response: JSONObject ->
                try {
                    loader.dismiss()
                    // The same reply handling as editAnswer: a toast on "success", a popup with
                    // the server's message otherwise, and a popup for missing fields.
                    if (response.getString("status") == "success") {
                        Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()

                    } else {
                        Popup(
                            this,
                            "ERROR !",
                            response.getString("message"),
                            true
                        ).show()
                    }
                } catch (ex: JSONException) {
                    loader.dismiss()
                    Popup(this, "ERROR !", ex.message, true).show()
                }
            }, Response.ErrorListener { error: VolleyError ->
                loader.dismiss()
                Popup(this, "ERROR !", error.message, true).show()
            })
        queue.add(request)
    }


    /**
     * Static state that the launching screen must set before starting this activity. Because the
     * fields are lateinit, reading one that was never assigned throws. editTitle is read in every
     * case, answer only in answer mode and query only in question mode. All instances share these
     * fields, so the last assignment wins.
     */
    companion object{
        lateinit var answer: Answer
        lateinit var query: Query
        lateinit var editTitle: String
    }

}
