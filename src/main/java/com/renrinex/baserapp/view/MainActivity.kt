package com.renrinex.baserapp.view

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.renrinex.baserapp.R
import com.renrinex.baserapp.model.Category
import com.renrinex.baserapp.model.Media
import com.renrinex.baserapp.util.BaseViewHolderFactory
import com.renrinex.baserapp.util.EndlessScrollListener
import com.renrinex.baserapp.util.PatternRecyclerViewAdapter
import com.renrinex.baserapp.util.PatternViewHolderFactory
import com.renrinex.baserapp.viewmodel.MainViewModel
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    private lateinit var mainViewModel: MainViewModel
    private var layoutManager: LinearLayoutManager = LinearLayoutManager(this)
    var patternRecyclerViewAdapter: PatternRecyclerViewAdapter<Media>? = null

    // Passes 10 to EndlessScrollListener. Whenever the listener calls onLoadMore, the view model
    // is asked for the next media page, so new pages load from scrolling and not from an explicit
    // button.
    var scrollEndListener : EndlessScrollListener =
        object : EndlessScrollListener(10) {
            override fun onLoadMore() {
                mainViewModel.loadNextMediaPage()
            }
        }
    // The adapter receives six layout factories: four same_size_pattern, one left_pattern and one
    // right_pattern, in this order. Reordering or resizing this list changes which layouts the
    // adapter receives.
    var factoryList: ArrayList<PatternViewHolderFactory<Media>> = arrayListOf(
        BaseViewHolderFactory(R.layout.same_size_pattern),
        BaseViewHolderFactory(R.layout.same_size_pattern),
        BaseViewHolderFactory(R.layout.left_pattern),
        BaseViewHolderFactory(R.layout.same_size_pattern),
        BaseViewHolderFactory(R.layout.same_size_pattern),
        BaseViewHolderFactory(R.layout.right_pattern)
    )
    // Replaced wholesale each time the categories LiveData emits. Clicks in the flow layout index
    // into it by position, so it must stay in the same order as the names shown.
    private var categories = ArrayList<Category>()
    private val SELECTED_CATEGORY_KEY = "category"

    private lateinit var dialog: Dialog
    private lateinit var flow_layout: FlowLayout

    // The order matters. initFilterDialog assigns the lateinit dialog and flow_layout before any
    // observer can reach initCategoriesLayout, which would otherwise throw
    // UninitializedPropertyAccessException.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        initFilterDialog()

        initNavMenu()

        initMedia()

        // The saved category is restored before the observers are registered. The categories
        // observer then finds a non-null selection and keeps it instead of falling back to the
        // first category.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_CATEGORY_KEY)) {
            mainViewModel.selectedCategory.value =
                savedInstanceState.getSerializable(SELECTED_CATEGORY_KEY) as Category
        }

        // The first emission picks categories[0] only when nothing is selected yet, so the list
        // must be non-empty at that point. Each emission rebuilds the filter layout.
        mainViewModel.categories.observe(this, androidx.lifecycle.Observer {
            categories = it as ArrayList<Category>
            if (mainViewModel.selectedCategory.value == null)
                mainViewModel.selectedCategory.value = categories[0]
            initCategoriesLayout()
        })

        mainViewModel.loadCategories()

        mainViewModel.categoryStatus.observe(this, androidx.lifecycle.Observer {
            when (it.loadingStatus) {
                MainViewModel.Companion.LoadingStatus.LOADING -> {
                    progress.visibility = View.VISIBLE
                }
                MainViewModel.Companion.LoadingStatus.FAILED -> {
                    progress.visibility = View.GONE
                    // The builder is kept in a local variable so the message can be chosen before
                    // show(). setCancelable(false) leaves only the retry and close buttons as ways
                    // out.
                    val dialog =
                        AlertDialog.Builder(this).setTitle(resources.getString(R.string.fail))
                            .setPositiveButton(resources.getString(R.string.retry)) { dialog, _ ->
                                dialog.dismiss()
                                // Retry repeats the same loadCategories call. A further failure
                                // emits FAILED again and builds a fresh dialog.
                                mainViewModel.loadCategories()
                            }
                            .setNegativeButton(resources.getString(R.string.close)) { dialog, _ ->
                                dialog.dismiss()
                                // Closing the dialog ends the activity, since the screen cannot
                                // work without categories.
                                finish()
                            }.setCancelable(false)
                    if (it.errorMessage != null) {
                        when (it.errorMessage) {
                            MainViewModel.Companion.ErrorMessage.NO_INTERNET -> dialog.setMessage(
                                resources.getString(R.string.no_internet_message)
                            )
                            else -> dialog.setMessage(resources.getString(R.string.failure_message))
                        }
                    } else {
                        dialog.setMessage(resources.getString(R.string.failure_message))
                    }
                    dialog.show()
                }
                MainViewModel.Companion.LoadingStatus.LOADED -> {
                    progress.visibility = View.GONE
                }
            }
        })

        // Each change to the selection, including the initial or restored one, lets the view model
        // react through onCategorySelected.
        mainViewModel.selectedCategory.observe(this, androidx.lifecycle.Observer {
            mainViewModel.onCategorySelected()
        })

        // The adapter was built over the same _mediaList instance, so a full refresh is enough to
        // show whatever the view model added or cleared.
        mainViewModel.mediaList.observe(this, androidx.lifecycle.Observer {
            patternRecyclerViewAdapter?.notifyDataSetChanged()
        })

        mainViewModel.mediaLoadingStatus.observe(this, androidx.lifecycle.Observer {
            // The spinner shows only when nothing is listed yet and loading is true. For example,
            // loading page 2 with 20 items already shown keeps it hidden, so later pages load
            // without covering the list.
            progress.visibility = if (mainViewModel._mediaList.isEmpty() && it) View.VISIBLE else View.GONE
        })
    }

    // Inflates the filter content without a parent, keeps a reference to its flow layout, and
    // wraps it in a title-less Dialog that stays hidden until the filter button shows it.
    private fun initFilterDialog() {
        val view: View = LayoutInflater.from(this).inflate(
            R.layout.filter_dialog_layout, null
        )
        flow_layout = view.findViewById(R.id.flow_layout)

        // The menu button toggles the right-side drawer.
        menu_button.setOnClickListener {
            toggleDrawer()
        }
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
    }

    private fun initCategoriesLayout() {
        val categoriesName = ArrayList(categories.map { it.name })
        // A limit of 1000 lines effectively shows every category, so the more label is rarely
        // needed.
        flow_layout.lineNumToShow = 1000
        flow_layout.texts = categoriesName
        flow_layout.moreText = "مزيد"
        flow_layout.font = ResourcesCompat.getFont(this, R.font.app_font)
        flow_layout.textSizeSp = 14f
        flow_layout.itemBackgroundResource = R.drawable.category_bg
        flow_layout.itemBackgroundResourceSelected = R.drawable.category_bg_selected
        flow_layout.itemTextColorResource = R.color.text_color
        flow_layout.itemTextColorResourceSelected = R.color.text_color_selected
        flow_layout.moreBackgroundResource = R.drawable.more_bg
        flow_layout.moreTextColorResource = R.color.gold
        // Maps the selected category to its position by id. If the selection is null or not in the
        // list, indexOf gives -1.
        flow_layout.selectedItemPosition = categories.map { it.id }.indexOf(mainViewModel.selectedCategory.value?.id)
        // A click sets the selection, which triggers the selectedCategory observer, and then
        // closes the dialog.
        flow_layout.onItemClickListener = { position ->
            mainViewModel.selectedCategory.value = categories[position]
            dialog.dismiss()
        }
        filter_button.setOnClickListener {
            dialog.show()
            // The layout is set after show(). On a 1080-pixel-wide screen this gives 972 pixels
            // wide and lets the height wrap its content.
            dialog.window!!.setLayout((resources.displayMetrics.widthPixels * 0.90).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            // items are drawn after the dialog has been laid out
            flow_layout.postDelayed(Runnable {
                flow_layout.drawItems()
            }, 20)
        }
    }

    private fun initMedia() {
        media_recyclerview.layoutManager = layoutManager
        media_recyclerview.addOnScrollListener(scrollEndListener)
        // The adapter holds the view model's live _mediaList, not a copy, so changes to that list
        // appear after notifyDataSetChanged.
        patternRecyclerViewAdapter = PatternRecyclerViewAdapter(
            mainViewModel._mediaList,
            3,
            factoryList
        )
        // The detail screen gets a snapshot copy of the list along with the paging state. The
        // tapped item's index is found with indexOf, which returns -1 if the item is absent.
        patternRecyclerViewAdapter?.onClick = { item: Media ->
            val mediaList = ArrayList<Media>()
            mediaList.addAll(mainViewModel._mediaList)
            MediaListActivity.open(
                this@MainActivity,
                mainViewModel.selectedCategory.value,
                mediaList,
                mainViewModel.pageNum,
                mainViewModel.allMediaLoadedInCategory,
                mainViewModel._mediaList.indexOf(item)
            )
        }
        media_recyclerview.adapter = patternRecyclerViewAdapter
    }

    // Only the selected category survives recreation. It is stored as Serializable and read back
    // in onCreate.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(SELECTED_CATEGORY_KEY, mainViewModel.selectedCategory.value)
    }


    // Every drawer method here uses Gravity.RIGHT, so the drawer is always the right-edge one
    // regardless of layout direction.
    fun toggleDrawer() {
        if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.closeDrawer(Gravity.RIGHT)
        } else {
            drawer_layout.openDrawer(Gravity.RIGHT)
        }
    }

    fun closeNavigationDrawer() {
        if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.closeDrawer(Gravity.RIGHT)
        }
    }

    fun openNavigationDrawer() {
        if (!drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.openDrawer(Gravity.RIGHT)
        }
    }


    // Back first closes an open drawer, and only leaves the activity when the drawer is already
    // closed.
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.closeDrawer(Gravity.RIGHT)
        } else
            super.onBackPressed()
    }


    // Any item id leads to the same result: the drawer closes.
    fun onNavigationItemSelected(itemId: Int) {
        drawer_layout.closeDrawer(Gravity.RIGHT)
    }

    // Each link row in the drawer opens its own fixed address through openUrl.
    private fun initNavMenu() {
        basaer_web_layout.setOnClickListener {
            openUrl("http://portal.example/")
        }
        twitter_layout.setOnClickListener {
            openUrl("https://twitter.com/example_org")
        }

        instagram_layout.setOnClickListener {
            openUrl("https://www.instagram.com/example_org/")
        }

        rawdah_layout.setOnClickListener {
            openUrl("http://www.partner.example/")
        }

        dev_company_layout.setOnClickListener {
            openUrl("http://developer.example/")
        }
    }

    // These rows live in the drawer, so the toggle here closes it. ACTION_VIEW hands the URI to
    // whatever app handles it, and startActivity throws ActivityNotFoundException if no app can
    // handle it.
    fun openUrl(url: String) {
        toggleDrawer()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }


}
