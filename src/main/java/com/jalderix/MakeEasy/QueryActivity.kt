/*
 * Shows one question, held in the shared companion field, with its answers in pages, and lets an
 * answer's creator delete or edit it by swiping. onCreate fills the header views from query, loads
 * two banner ads, renders the details in a WebView and calls loadAnswer for page 1. Scrolling to
 * the bottom raises page and calls loadAnswer again. Each request builds a day-based token and a
 * URL from a Base64-decoded base, and the JSON posts become Answer objects handed to
 * AnswerAdapter. Swipes go through touchHelper, which checks the creator before calling
 * deleteAnswer or handing the answer to EditActivity, so query must be assigned before this
 * activity starts.
 */
package com.jalderix.MakeEasy

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.jalderix.MakeEasy.adapter.AnswerAdapter
import com.jalderix.MakeEasy.dialog.Loader
import com.jalderix.MakeEasy.dialog.Option
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.model.Answer
import com.jalderix.MakeEasy.model.Query
import com.jalderix.MakeEasy.service.Constant
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import org.json.JSONException

class QueryActivity : AppCompatActivity() {

    /**
     * One-based page index sent to the server; it starts at 1 so the first response builds the
     * adapter, each bottom-of-scroll load raises it by one, and nothing lowers it.
     */
    private var page = 1
    private lateinit var recyclerView : RecyclerView
    /**
     * Holds only the answers of the most recent response, because loadAnswer replaces it before
     * each request; the scroll listener reads its size to judge whether that page was full.
     */
    private lateinit var answerList : ArrayList<Any>

    companion object{
        // Shared across instances and read in onCreate and loadAnswer without a check; being
        // lateinit, reading it before another screen assigns it throws
        // UninitializedPropertyAccessException.
        lateinit var query: Query
    }

    /**
     * Assigned only when page 1 loads successfully; deleteAnswer and the swipe callback use it and
     * rely on that first load having finished.
     */
    lateinit var answerAdapter: AnswerAdapter

    @SuppressLint("ShowToast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the session check reports true, onCreate returns before setContentView, so none of
        // the view lookups below run.
        if (Constant.restartIfSessionLost(this)) return
        setContentView(R.layout.activity_query)

        val nativeLayout = findViewById<LinearLayout>(R.id.nativeView)
        val adView = findViewById<LinearLayout>(R.id.adView)
        // Two separate AdView instances, each with its own size and request; the large one goes
        // into the nativeView container and the small one into the adView bar.
        val smallAdView = AdView(this)
        val largeAdView = AdView(this)

        nativeLayout.addView(largeAdView)
        adView.addView(smallAdView)

        smallAdView.adUnitId = getString(R.string.banner_id)
        largeAdView.adUnitId = getString(R.string.banner_id)

        val smallAdSize = Constant.getAdSize(this, false)
        val largeAdSize = Constant.getAdSize(this, true)
        smallAdView.setAdSize(smallAdSize)
        largeAdView.setAdSize(largeAdSize)

        val smallAdRequest = AdRequest.Builder().build()
        val largeAdRequest = AdRequest.Builder().build()

        smallAdView.loadAd(smallAdRequest)
        largeAdView.loadAd(largeAdRequest)



        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        toolbar.title = query.question

        val img = findViewById<ImageView>(R.id.img)
        val title = findViewById<TextView>(R.id.title)
        val creator = findViewById<TextView>(R.id.creator)
        val ans = findViewById<TextView>(R.id.ans)
        val time = findViewById<TextView>(R.id.time)
        val webView = findViewById<WebView>(R.id.webView)
        recyclerView = findViewById(R.id.recyclerView)
        val nestedScroll = findViewById<NestedScrollView>(R.id.nestedScroll)



        // The stored constant is Base64-decoded and used as a prefix; the first tag is appended to
        // it to form the header image address.
        val decode = Base64.decode(Constant.Unsplash, Base64.DEFAULT)
        val decodeString = String(decode)

        // split(",")[0] keeps the text before the first comma, so tags "x,y" yield "x", and tags
        // with no comma are used whole.
        Picasso.get().load(decodeString + query.tags.split(",")[0]).placeholder(R.drawable.placeholder).fit().into(img)
        title.text = query.question
        creator.text = query.creator
        ans.text = query.count
        time.text = Constant.prettyTime(query.date)
        // JavaScript is enabled for the HTML built by Constant.htmlData; an empty base URL is
        // passed, so the content has no page origin of its own.
        webView.settings.javaScriptEnabled = true
        webView.settings.displayZoomControls = false
        webView.settings.builtInZoomControls = false
        val data = Constant.htmlData(query.details)
        webView.loadDataWithBaseURL("",data, "text/html", "UTF-8", null)






        // Load the next page once the bottom is reached and the last page was full
        nestedScroll.setOnScrollChangeListener { scrollView: NestedScrollView, _: Int, _: Int,  _: Int, _: Int ->

            if (!scrollView.canScrollVertically(1)){
                // answerList holds only the last page here, so a size above 9 means that page
                // returned at least ten items; a shorter page stops further loads.
                if (answerList.isNotEmpty()){
                    if (answerList.size > 9){
                        page++
                        loadAnswer()
                    }
                }
            }
        }



        findViewById<TextView>(R.id.add).setOnClickListener {
            // Sets AddActivity's shared title field to ADD_ANSWER before starting it, since
            // AddActivity receives it that way rather than through the intent.
            AddActivity.pageTitle = Constant.ADD_ANSWER
            startActivity(Intent(this,AddActivity::class.java))
        }

        // touchHelper is a property initialized when the instance is constructed, so it already
        // exists here even though it is declared below onCreate.
        touchHelper.attachToRecyclerView(recyclerView)
        loadAnswer()


    }
    /**
     * Fetches one page of answers for query.cid and the current page. Page 1 creates the adapter,
     * later pages append through addMoreData, and an empty later page shows a popup. The loader is
     * dismissed on every path: success, JSON failure and network error.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadAnswer(){

        val loader = Loader(this)
        // A fresh list per request means the adapter's page-1 list is not changed by later loads,
        // and addMoreData receives only the new items.
        answerList = ArrayList()
        loader.show()

        // The token is today's date in dd/MM/yyyy with the fixed suffix appended, then
        // Base64-encoded, so it changes once per day; the US locale keeps the digits ASCII
        // whatever the device locale.
        val date = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date()) + "makeeasy"

        val bytes = date.toByteArray()
        val auth = Base64.encode(bytes, Base64.DEFAULT)
        val tokenString = String(auth)

        val decode = Base64.decode(Constant.BASE_URL, Base64.DEFAULT)
        val decodeString = String(decode)

        // The decoded base is followed by the endpoint and the auth, id and page parameters,
        // inserted as they are.
        val url = decodeString + "get_answer?auth=$tokenString&id=${query.cid}&page=$page"

        val volley = Constant.queue(this)
        volley.add(JsonObjectRequest(url,Response.Listener {
            try {
                val posts = it.getJSONArray("posts")
                for (i in 0 until posts.length()) {
                    // If any item lacks one of the six fields, getString throws and the catch
                    // shows a popup; the adapter is then not updated for this page, even for items
                    // already parsed.
                    val data = posts.getJSONObject(i)
                    answerList.add(
                        Answer(
                            data.getString("nid"),
                            data.getString("question"),
                            data.getString("date"),
                            data.getString("details"),
                            data.getString("type"),
                            data.getString("creator")
                        )
                    )
                }

                loader.dismiss()

                if (page == 1) {
                    answerAdapter =
                        AnswerAdapter(this, answerList)
                    recyclerView.adapter = answerAdapter
                } else {
                    if (answerList.isNotEmpty()) {
                        answerAdapter.addMoreData(answerList)
                    } else {
                        Popup(
                            this,
                            "ERROR !",
                            "no more data found",
                            true
                        ).show()
                    }
                }

            }catch (e: JSONException){
                loader.dismiss()
                Popup(this,"ERROR !", e.message, true).show()
            }

        },Response.ErrorListener {
            loader.dismiss()
            Popup(this,"ERROR !",it.message, true).show()

        }))
    }




    /**
     * Asks the server to delete the answer with the given nid. On status "success" the row at
     * position is removed; otherwise, and on parse or network errors, notifyItemChanged redraws
     * the swiped row in place and a popup shows the message. It is public so the swipe dialog
     * callback can reach it.
     */
    fun deleteAnswer(nid: String, position: Int){
        val loader = Loader(this)
        loader.show()

        val date = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date()) + "makeeasy"

        val bytes = date.toByteArray()
        val auth = Base64.encode(bytes, Base64.DEFAULT)
        val tokenString = String(auth)

        val decode = Base64.decode(Constant.BASE_URL, Base64.DEFAULT)
        val decodeString = String(decode)

        val url = decodeString + "delete_news?auth=$tokenString&nid=$nid"

        val volley = Constant.queue(this)
        volley.add(JsonObjectRequest(url,Response.Listener {
            try {

                loader.dismiss()
                // Any status other than the exact string "success" is treated as a failure.
                if (it.getString("status") == "success") {
                    answerAdapter.removeAnswer(position)
                    Toast.makeText(this,it.getString("message"), Toast.LENGTH_SHORT).show()
                } else {
                    answerAdapter.notifyItemChanged(position)
                    Popup(
                        this,
                        "ERROR !",
                        it.getString("message"),
                        true
                    ).show()
                }
            }catch (e: JSONException){
                loader.dismiss()
                answerAdapter.notifyItemChanged(position)
                Popup(this,"ERROR !", e.message, true).show()
            }

        },Response.ErrorListener {
            loader.dismiss()
            answerAdapter.notifyItemChanged(position)
            Popup(this,"ERROR !",it.message, true).show()

        }))
    }


    /**
     * Up and down drag flags are passed, but onMove returns false, so only left and right swipes
     * lead to any action.
     */
    private val touchHelper =  ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN,ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT){
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return false
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            // adapterPosition is read at swipe time; the dialog callback below reads it again when
            // the user answers.
            val answer = answerAdapter.getAnswer(viewHolder.adapterPosition)

            // Ownership is judged by comparing the answer's creator string with the signed-in
            // user's name; any mismatch only restores the row and shows a toast.
            if (answer.creator == Constant.user.name){

                when(direction){
                    // A left swipe asks for confirmation first; declining calls notifyItemChanged
                    // so the swiped-away row is drawn back.
                    ItemTouchHelper.LEFT ->{

                        Option(this@QueryActivity, object : Option.OnDeleteListener{
                            override fun onSelect(isDelete: Boolean) {
                                if (isDelete){
                                    deleteAnswer(answer.nid, viewHolder.adapterPosition)
                                }else{
                                    answerAdapter.notifyItemChanged(viewHolder.adapterPosition)
                                }
                            }
                        }).show()
                    }
                    ItemTouchHelper.RIGHT->{
                        // A right swipe restores the row first, then passes the answer to
                        // EditActivity through its shared fields before starting it.
                        answerAdapter.notifyItemChanged(viewHolder.adapterPosition)
                        EditActivity.answer = answer
                        EditActivity.editTitle = Constant.EDIT_ANSWER
                        startActivity(Intent(this@QueryActivity,EditActivity::class.java))
                    }
                }
            }
            else{
                answerAdapter.notifyItemChanged(viewHolder.adapterPosition)
                Toast.makeText(this@QueryActivity,"Only the creator can edit", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                // Fades the row as it travels: alpha = 1 - |dX| / width, so on a 1000-pixel-wide
                // list a 250-pixel swipe either way gives 0.75, and a full-width swipe gives 0.
                val alphaVal = 1 - abs(dX)/ recyclerView.width
                viewHolder.itemView.alpha = alphaVal
            }
            // The super call still moves the row by dX, so the fade is added on top of the default
            // swipe movement.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    })

}
