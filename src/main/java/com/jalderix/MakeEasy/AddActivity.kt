/*
 * Lets the user write a new question, or an answer to the query held by QueryActivity, and sends
 * it to the server. The static pageTitle picks the mode before the activity starts. onCreate sets
 * up the form, a row of buttons that append HTML snippets from EditBox to the detail text, a
 * preview dialog and the submit handler. When an interstitial ad is loaded, submit shows it first
 * and posts only after the ad is dismissed or fails to show. addAnswer and addQuestion build a GET
 * URL and show a Loader while Volley runs it; on success they play a sound and an animation and
 * add one to Constant.points.
 */
package com.jalderix.MakeEasy

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.jalderix.MakeEasy.dialog.EditBox
import com.jalderix.MakeEasy.dialog.Loader
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException

/**
 * Holds at most one loaded interstitial in mInterstitialAd; loadInterstitialAd fills it, and each
 * show path clears it and asks for the next one.
 */
class AddActivity : AppCompatActivity() {

    companion object{
        /**
         * Must be assigned before this activity is created, because a lateinit read before
         * assignment throws UninitializedPropertyAccessException. onCreate reads it for the
         * toolbar title and compares it with Constant.ADD_ANSWER and Constant.ADD_QUESTION to pick
         * the mode. It is shared by every instance and is read again at submit time, so a later
         * assignment changes the mode of a form already on screen.
         */
        lateinit var pageTitle:String
    }

    /**
     * Success overlay that addAnswer and addQuestion show and then hide again one second later.
     */
    private lateinit var anim:LottieAnimationView
    /**
     * Coin sound, created once in onCreate and reused for each successful post.
     */
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Null until a load succeeds, and null again right after an ad is shown or fails to show.
     * Submit reads it to choose between showing the ad first and posting at once.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, onCreate returns before the layout is inflated, so none of the
        // views, ads or listeners below are set up.
        if (Constant.restartIfSessionLost(this)) return
        setContentView(R.layout.activity_add)

        //banner ad
        val adContainerView: LinearLayout = findViewById(R.id.adView)
        // The AdView is built in code and placed in the container; its unit id and size are set
        // before loadAd because the SDK needs both before a request.
        val adView = AdView(this)
        adContainerView.addView(adView)
        adView.adUnitId = getString(R.string.banner_id)
        adView.setAdSize(Constant.getAdSize(this, false))
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // Started early so an ad may be ready by the time the user taps submit.
        loadInterstitialAd()

        anim=findViewById(R.id.anim)
        mediaPlayer=MediaPlayer.create(this,R.raw.coin)
        mediaPlayer.setOnPreparedListener{
            it.setVolume(100f,100f)
        }

        val toolbar:Toolbar=findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The navigation arrow simply finishes the activity; nothing typed is kept.
        toolbar.setNavigationOnClickListener {
            finish()
        }
        toolbar.title= pageTitle


        val creator:Spinner=findViewById(R.id.creator)
        val title:EditText=findViewById(R.id.title)
        val tag:EditText=findViewById(R.id.tag)
        val detail:EditText=findViewById(R.id.detail)

        // The spinner offers exactly two posting names, and its selected text is sent as the cre
        // parameter. The signed-in user's name comes first, so it is selected by default, followed
        // by an anonymous option.
        val creators = ArrayList<String>()
        creators.add(Constant.user.name)
        creators.add("Anonymous")

        creator.adapter =ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,creators)

        // In answer mode the title shows the query's question and is locked, and the tag field is
        // hidden. addAnswer does not send the title, but it must still be non-empty to pass the
        // submit check. If pageTitle matches neither constant, the hints and visibility keep their
        // layout defaults.
        if(pageTitle==Constant.ADD_ANSWER){
            title.hint="Your Query Title"
            detail.hint="Your Answer Here"
            title.isEnabled = false
            title.setText(QueryActivity.query.question)
            tag.visibility = View.GONE
        }
        else if(pageTitle==Constant.ADD_QUESTION){
            title.hint="Your Query Title"
            detail.hint="Your Query in Detail"
            title.isEnabled = true
            tag.visibility = View.VISIBLE
        }

        // Each formatting button below opens a different kind of EditBox and appends the returned
        // HTML to the end of the detail text, whatever the cursor position. The detail field
        // therefore holds raw HTML markup.
        findViewById<TextView>(R.id.addImg).setOnClickListener {
            EditBox(this,EditBox.IMAGE,object : EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        findViewById<TextView>(R.id.addLink).setOnClickListener {
            EditBox(this,EditBox.LINK,object : EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        findViewById<TextView>(R.id.addBullet).setOnClickListener {
            EditBox(this,EditBox.BULLET,object :EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        findViewById<TextView>(R.id.addList).setOnClickListener{
            EditBox(this,EditBox.LIST,object :EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        findViewById<TextView>(R.id.addCode).setOnClickListener{
            EditBox(this,EditBox.CODE,object :EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        findViewById<TextView>(R.id.addColor).setOnClickListener {
            EditBox(this,EditBox.BG_COLOR,object :EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        findViewById<TextView>(R.id.addBold).setOnClickListener{
            EditBox(this,EditBox.BOLD,object : EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        findViewById<TextView>(R.id.addItalic).setOnClickListener{
            EditBox(this,EditBox.ITALIC,object : EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        findViewById<TextView>(R.id.addText).setOnClickListener {
            EditBox(this,EditBox.TEXT_COLOR,object : EditBox.OnSubmitListener{
                override fun onSubmit(html: String) {
                    detail.setText(detail.text.toString()+html)
                }
            }).show()
        }

        // The line break is appended directly, without a dialog.
        findViewById<TextView>(R.id.addNext).setOnClickListener {
            detail.setText(detail.text.toString()+"<br/>")
        }

        // The preview passes the current detail HTML through Constant.htmlData and renders it in a
        // WebView inside a plain dialog. The default WebViewClient keeps link taps inside that
        // WebView instead of handing them to another app.
        findViewById<TextView>(R.id.addSee).setOnClickListener {
            val builder=AlertDialog.Builder(this)
            val webView=WebView(this)
            webView.loadDataWithBaseURL("",Constant.htmlData(detail.text.toString()),"text/html","UTF-8",null)
            webView.webViewClient=WebViewClient()
            builder.setView(webView)
            builder.show()
        }

        // Clears only the detail text; the title, tag and spinner keep their values.
        findViewById<TextView>(R.id.addClear).setOnClickListener {
            detail.setText("")
        }

        findViewById<TextView>(R.id.submit).setOnClickListener {
            // The keyboard is hidden for each of the three fields, then once more for whichever
            // view has focus, so it does not cover the popups or the ad below.
            Constant.hideSoftKeyboard(this,detail)
            Constant.hideSoftKeyboard(this,title)
            Constant.hideSoftKeyboard(this,tag)
            val view = this.currentFocus

            if (view != null) {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
            // All three values must be non-empty. The text is compared exactly as typed, so a
            // field holding only spaces passes this check.
            if (creator.selectedItem.toString()!="" && title.text.toString()!="" && detail.text.toString()!="") {

                    if (pageTitle == Constant.ADD_ANSWER) {
                        // With an ad ready, the post waits for the ad: both the dismiss and the
                        // failed-to-show callbacks clear the ad, start loading the next one and
                        // then post. The field values are read when the callback fires, not when
                        // submit was tapped.
                        if (mInterstitialAd != null) {
                            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    mInterstitialAd = null
                                    loadInterstitialAd()
                                    addAnswer(
                                        QueryActivity.query.cid,
                                        detail.text.toString(),
                                        creator.selectedItem.toString()
                                    )
                                }
                                override fun onAdFailedToShowFullScreenContent(e: AdError) {
                                    super.onAdFailedToShowFullScreenContent(e)

                                    mInterstitialAd = null
                                    loadInterstitialAd()
                                    addAnswer(
                                        QueryActivity.query.cid,
                                        detail.text.toString(),
                                        creator.selectedItem.toString()
                                    )
                                }
                            }
                            mInterstitialAd?.show(this)
                        } else {
                            // No ad is loaded yet, so the answer is posted at once.
                            addAnswer(
                                QueryActivity.query.cid,
                                detail.text.toString(),
                                creator.selectedItem.toString()
                            )
                        }
                    } else if (pageTitle == Constant.ADD_QUESTION) {
                        // Tag rules are checked in order, and only the first failure is shown:
                        // empty, then any '#', then any space. For example, "#kotlin android"
                        // fails on '#', and the space is never reported.
                        if (tag.text.toString() == "") {
                            Popup(this, "ERROR !", "Atleast one tag needed!", true).show()
                        } else if (tag.text.toString().contains("#")) {
                            Popup(this, "ERROR !", "# not allowed!", true).show()
                        } else if (tag.text.toString().contains(" ")) {
                            Popup(this, "ERROR !", "space not allowed!", true).show()
                        } else {
                            // Same ad-first flow as the answer branch, but it posts the question
                            // together with its tag.
                            if (mInterstitialAd != null) {
                                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent()
                                        mInterstitialAd = null
                                        loadInterstitialAd()
                                        addQuestion(
                                            title.text.toString(),
                                            detail.text.toString(),
                                            tag.text.toString(),
                                            creator.selectedItem.toString()
                                        )
                                    }
                                    override fun onAdFailedToShowFullScreenContent(e: AdError) {
                                        super.onAdFailedToShowFullScreenContent(e)

                                        mInterstitialAd = null
                                        loadInterstitialAd()
                                        addQuestion(
                                            title.text.toString(),
                                            detail.text.toString(),
                                            tag.text.toString(),
                                            creator.selectedItem.toString()
                                        )
                                    }
                                }
                                mInterstitialAd?.show(this)
                            } else {
                                addQuestion(
                                    title.text.toString(),
                                    detail.text.toString(),
                                    tag.text.toString(),
                                    creator.selectedItem.toString()
                                )
                            }
                        }
                    }


            }
            else
                Popup(this,"ERROR !","Fill all the field!",true).show()
        }

    }

    /**
     * Requests one interstitial. A failed load clears the field and requests again at once,
     * repeating until a load succeeds or the activity is destroyed. A success stores the ad for
     * the submit handler.
     */
    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,getString(R.string.interstitial_id), adRequest, object : InterstitialAdLoadCallback() {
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
     * Posts an answer for query id que, with body des, under the name cre. The Loader stays on
     * screen until one of the listeners runs, and every path dismisses it before showing a result.
     */
    fun addAnswer(que:String,des:String,cre:String){
        val loader= Loader(this)
        loader.show()

        // The auth value is the device's current date, written as two-digit day, two-digit month
        // and four-digit year, followed by a fixed suffix and Base64-encoded.
        val date=SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())+"makeeasy"
        val auth=Base64.encode(date.toByteArray(),Base64.DEFAULT).toString(charset=Charsets.UTF_8)
        // Constant.BASE_URL is stored Base64-encoded and decoded here into the prefix that the
        // endpoint name is appended to.
        val base=Base64.decode(Constant.BASE_URL,Base64.DEFAULT).toString(charset=Charsets.UTF_8)
        // Each user value goes through Uri.encode, so characters such as &, = and spaces in the
        // HTML body do not break the query string.
        val url= "${base}add_answer?auth=${auth}&que=${Uri.encode(que)}&des=${Uri.encode(des)}&cre=${Uri.encode(cre)}"

        val queue = Constant.queue(this)

        // Volley's three-argument JsonObjectRequest sends a GET with no body and parses the reply
        // as a JSON object.
        val stringReq = JsonObjectRequest(url, 
            Response.Listener { t ->
                try{
                    loader.dismiss()

                    // Only a status equal to "success" counts; any other status shows the server's
                    // message in a popup. A reply without status throws JSONException, which the
                    // catch below turns into a popup.
                    if(t.getString("status")=="success"){
                        mediaPlayer.start()
                        anim.visibility= View.VISIBLE
                        anim.playAnimation()

                        // Adds one point per successful post. The handler hides the animation 1000
                        // ms later, and its !! throws if this listener runs on a thread without a
                        // Looper.
                        Constant.points++
                        Handler(Looper.myLooper()!!).postDelayed({anim.visibility= View.GONE},1000)

                        // If message is missing here, the JSONException is caught after the sound,
                        // animation and point increment have already happened.
                        Toast.makeText(this,t.getString("message"),Toast.LENGTH_SHORT).show()

                    }
                    else{
                        Popup(this,"ERROR !",t.getString("message"),true).show()
                    }

                }catch (e: JSONException){
                    loader.dismiss()
                    Popup(this,"ERROR !",e.message,true).show()
                }
            },
            Response.ErrorListener { e ->
                loader.dismiss()
                // Network and HTTP failures arrive here; e.message may be null and is passed to
                // the popup as is.
                Popup(this,"ERROR !",e.message,true).show()
            }
        )

        // Nothing is sent until the request is queued; results come back through the listeners
        // above.
        queue.add(stringReq)

    }

    /**
     * Same flow as addAnswer, but for a new question: title que, body des, tag and creator name go
     * to the add_question endpoint. It uses the same auth value, success handling and point
     * increment.
     */
    fun addQuestion(que:String,des:String,tag:String,cre:String){
        val loader= Loader(this)
        loader.show()

        val date= SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())+"makeeasy"
        val auth= Base64.encode(date.toByteArray(),Base64.DEFAULT).toString(charset=Charsets.UTF_8)
        val base= Base64.decode(Constant.BASE_URL,Base64.DEFAULT).toString(charset=Charsets.UTF_8)
        // The tag is encoded like the other fields; it holds no '#' or spaces, because the submit
        // handler rejects those before calling here.
        val url= "${base}add_question?auth=${auth}&que=${Uri.encode(que)}&des=${Uri.encode(des)}&tag=${Uri.encode(tag)}&cre=${Uri.encode(cre)}"

        val queue = Constant.queue(this)

        val stringReq = JsonObjectRequest(url, 
            Response.Listener { t ->
                try{
                    loader.dismiss()

                    if(t.getString("status")=="success"){
                        mediaPlayer.start()
                        anim.visibility= View.VISIBLE
                        anim.playAnimation()

                        // A question earns the same single point as an answer.
                        Constant.points++
                        Handler(Looper.myLooper()!!).postDelayed({anim.visibility= View.GONE},1000)

                        Toast.makeText(this,t.getString("message"),Toast.LENGTH_SHORT).show()

                    }
                    else{
                        Popup(this,"ERROR !",t.getString("message"),true).show()
                    }

                }catch (e: JSONException){
                    loader.dismiss()
                    Popup(this,"ERROR !",e.message,true).show()
                }
            },
            Response.ErrorListener { e ->
                loader.dismiss()
                Popup(this,"ERROR !",e.message,true).show()
            }
        )

        queue.add(stringReq)

    }

}
