package com.jalderix.MakeEasy.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment

import com.jalderix.MakeEasy.R

private const val ARG_PARAM1 = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [LiveFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LiveFragment : Fragment() {
    private var counter: Int = 0
    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Read only when arguments were set. getInt yields 0 if the key is absent.
            counter = requireArguments().getInt(ARG_PARAM1)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored for the click handler below. It is assigned here, so a tap can only use it after
        // the view exists.
        context = view.context
        view.findViewById<TextView>(R.id.go2).setOnClickListener {
            CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse("https://studio.example/services/app"))
        }
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment LiveFragment.
         */
        fun newInstance(counter: Int) =
            LiveFragment().apply {
                // The counter travels in the arguments bundle, so onCreate can read it back when
                // the fragment is recreated.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, counter)
                }
            }
    }
}
