/*
 * Holds brand styling: ten raw strings and five flags filled by Gson, 35 BrandingColor pairs, and
 * a group of Def fields, all carried between Android components as a Parcelable. Each
 * BrandingColor has a brand and a default value, and the ...ColorDef accessors choose between
 * them. The no-argument ...ColorDef accessors return the brand value. The overloads that take a
 * Program go through applyEPGBranding, which can fall back to the default when replay-only
 * branding is on. The parcel constructor and writeToParcel must keep the same field order, because
 * a Parcel stores values by position with no keys.
 */
package app.norvator.tv.norvator.ds.models

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.model.BrandingColor
import app.norvator.tv.norvator.model.program.Program

import com.google.gson.annotations.SerializedName

/**
 * The empty primary constructor gives Gson a no-argument constructor, so the property initializers
 * run and any JSON key missing from the payload leaves its field at its initial value.
 */
class BrandingSettings() : Parcelable {
    /**
     * Gson matches these capitalized keys case-sensitively. The strings are stored as sent, with
     * no parsing or validation in this class.
     */
    @SerializedName("Primary")
    var primary = ""

    @SerializedName("Secondary")
    var secondary = ""

    @SerializedName("Default")
    var default = ""

    @SerializedName("Support")
    var support = ""

    @SerializedName("Links")
    var links = ""

    @SerializedName("ItemsTopBar")
    var itemsTopBar = ""

    @SerializedName("Background")
    var background = ""

    @SerializedName("BackgroundTopBar")
    var backgroundTopBar = ""

    @SerializedName("Button")
    var button = ""

    @SerializedName("Logo")
    var logo = ""

    var titleColor: BrandingColor = BrandingColor()
    var preTitleColor: BrandingColor = BrandingColor()
    var subtitleColor: BrandingColor = BrandingColor()
    var descriptionColor: BrandingColor = BrandingColor()
    var dividerColor: BrandingColor = BrandingColor()
    var rateThisMovieColor: BrandingColor = BrandingColor()
    var creditsClickableColor: BrandingColor = BrandingColor()
    var creditsNotClickableColor: BrandingColor = BrandingColor()
    var creditsLabelColor: BrandingColor = BrandingColor()
    var ellipsizeDescColor: BrandingColor = BrandingColor()
    var titleContainerBgColor: BrandingColor = BrandingColor()
    var actionsContainerBgColor: BrandingColor = BrandingColor()
    var descriptionContainerBgColor: BrandingColor = BrandingColor()
    var recommendationContainerBgColor: BrandingColor = BrandingColor()
    var recommendationTitleColor: BrandingColor = BrandingColor()
    var recommendationContentCardTitleColor: BrandingColor = BrandingColor()
    var recommendationContentCardBgColor: BrandingColor = BrandingColor()
    var nowNextTitleColor: BrandingColor = BrandingColor()
    var seriesHeaderRecyclerBgColor: BrandingColor = BrandingColor()
    var seriesHeaderSelectorColor: BrandingColor = BrandingColor()

    var buttonPrimaryBackgroundColor: BrandingColor = BrandingColor()
    var buttonSecondaryBackgroundColor: BrandingColor = BrandingColor()
    var buttonSecondaryShapeColor: BrandingColor = BrandingColor()

    var seriesHeaderSelectedTitleColor: BrandingColor = BrandingColor()
    var seriesHeaderNOTSelectedTitleColor: BrandingColor = BrandingColor()
    var seriesEpisodeBgColor: BrandingColor = BrandingColor()
    var seriesEpisodeDividerColor: BrandingColor = BrandingColor()
    var seriesEpisodeTitleColor: BrandingColor = BrandingColor()
    var seriesEpisodeSubtitleColor: BrandingColor = BrandingColor()
    var seriesEpisodeSpreadColor: BrandingColor = BrandingColor()
    var seriesEpisodeDescriptionColor: BrandingColor = BrandingColor()
    var playerTitleColor: BrandingColor = BrandingColor()
    var playerSubtitleColor: BrandingColor = BrandingColor()
    var playerGradientColor: BrandingColor = BrandingColor()
    var genresDetailsColor: BrandingColor = BrandingColor()
    /**
     * logoDef is parcelled inside the Def block, between disableReplayTVEDef and
     * brandingReplayOnlyDef. No accessor in this class reads it.
     */
    var logoDef = ""

    /**
     * None of the logic in this class reads these serialized flags. The branding decisions below
     * read the Def fields instead.
     */
    @SerializedName("DisableReplayTVE")
    var disableReplayTVE: Boolean = false

    @SerializedName("ApplyBrandingReplayOnly")
    var applyBrandingReplayOnly: Boolean = false

    @SerializedName("ShowLogo")
    var showLogo: Boolean = false

    @SerializedName("HideOnTVE")
    var hideOnTVE: Boolean = false

    @SerializedName("DisableReplayEpgTVE")
    var disableReplayEpgTVE: Boolean = false

    /**
     * disableReplayTVEDef feeds both applyEPGBranding and nowNextTitleColor(). When it is true,
     * replay-only branding never gives a program the brand, and the now/next title takes its
     * default color.
     */
    var disableReplayTVEDef: Boolean = false

    /**
     * When true, applyEPGBranding gives the brand only to ended replayable programs, and not to
     * every program.
     */
    var brandingReplayOnlyDef: Boolean = false

    /**
     * Read directly by the no-argument shouldShowLogoDef, and combined with applyEPGBranding by
     * the Program overload.
     */
    var showLogoDef: Boolean = false

    var hideOnTVEDef: Boolean = false

    var disableReplayEpgTVEDef: Boolean = false

    /**
     * Reads back exactly the sequence writeToParcel produces: ten strings, four flag bytes, 35
     * colors, then the Def block. Changing a field on one side without the other shifts every
     * later read and gives wrong values or an exception.
     */
    constructor(parcel: Parcel) : this() {
        // writeToParcel writes these from non-null String properties. The !! turns any null read
        // into a NullPointerException.
        primary = parcel.readString()!!
        secondary = parcel.readString()!!
        default = parcel.readString()!!
        support = parcel.readString()!!
        links = parcel.readString()!!
        itemsTopBar = parcel.readString()!!
        background = parcel.readString()!!
        backgroundTopBar = parcel.readString()!!
        button = parcel.readString()!!
        logo = parcel.readString()!!
        // Each boolean travels as one byte. Any nonzero byte reads back as true, and 0 reads back
        // as false.
        disableReplayTVE = parcel.readByte() != 0.toByte()
        applyBrandingReplayOnly = parcel.readByte() != 0.toByte()
        showLogo = parcel.readByte() != 0.toByte()
        hideOnTVE = parcel.readByte() != 0.toByte()

        // Each color is read with BrandingColor's class loader so the Parcel can resolve the class
        // name it recorded on write. A null entry fails at the !!.
        titleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        preTitleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        subtitleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        descriptionColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        dividerColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        rateThisMovieColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        creditsClickableColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        creditsNotClickableColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        creditsLabelColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        ellipsizeDescColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        titleContainerBgColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        actionsContainerBgColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        descriptionContainerBgColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        recommendationContainerBgColor =
            parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        recommendationTitleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        recommendationContentCardTitleColor =
            parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        recommendationContentCardBgColor =
            parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        nowNextTitleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesHeaderRecyclerBgColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesHeaderSelectorColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        buttonPrimaryBackgroundColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        buttonSecondaryBackgroundColor =
            parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        buttonSecondaryShapeColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesHeaderSelectedTitleColor =
            parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesHeaderNOTSelectedTitleColor =
            parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesEpisodeBgColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesEpisodeDividerColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesEpisodeTitleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesEpisodeSubtitleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesEpisodeSpreadColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        seriesEpisodeDescriptionColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        playerTitleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        playerSubtitleColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        playerGradientColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!
        genresDetailsColor = parcel.readParcelable(BrandingColor::class.java.classLoader)!!

        // The Def block is read in its written order, with the logoDef string sitting between two
        // flag bytes. A mismatch here misaligns every flag after it.
        disableReplayTVEDef = parcel.readByte() != 0.toByte()
        logoDef = parcel.readString()!!
        brandingReplayOnlyDef = parcel.readByte() != 0.toByte()
        showLogoDef = parcel.readByte() != 0.toByte()
        hideOnTVEDef = parcel.readByte() != 0.toByte()
        disableReplayEpgTVEDef = parcel.readByte() != 0.toByte()
    }

    /**
     * A call that passes null goes through applyEPGBranding(null), which returns true, so it
     * yields the brand. A call written titleColorDef() with no argument resolves to the overload
     * below, because Kotlin prefers the candidate that needs no default value. Both return the
     * brand in that case.
     */
    fun titleColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) titleColor.brand else titleColor.default

    fun titleColorDef() = titleColor.brand

    fun preTitleColorDef() = preTitleColor.brand

    /**
     * Example: with brandingReplayOnlyDef true and a program whose endTime is still after now,
     * applyEPGBranding returns false and preTitleColor.default is returned.
     */
    fun preTitleColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) preTitleColor.brand else preTitleColor.default

    fun subtitleColorDef() = subtitleColor.brand

    fun descriptionColorDef() = descriptionColor.brand

    fun descriptionColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) descriptionColor.brand else descriptionColor.default

    fun dividerColorDef() = dividerColor.brand

    fun dividerColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) dividerColor.brand else dividerColor.default

    /**
     * Unlike its neighbors, this choice comes from a plain caller flag and ignores the replay-only
     * settings. Without an argument it returns the brand.
     */
    fun rateThisMovieColorDef(useBrnading: Boolean = true) =
        if (useBrnading) rateThisMovieColor.brand else rateThisMovieColor.default

    /**
     * The three credits colors have only program-aware accessors. For the same program they
     * therefore switch between brand and default together.
     */
    fun creditsClickableColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) creditsClickableColor.brand else creditsClickableColor.default

    fun creditsNotClickableColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) creditsNotClickableColor.brand else creditsNotClickableColor.default

    fun creditsLabelColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) creditsLabelColor.brand else creditsLabelColor.default

    fun ellipsizeDescColorDef() = ellipsizeDescColor.brand

    fun ellipsizeDescColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) ellipsizeDescColor.brand else ellipsizeDescColor.default

    fun titleContainerBgColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) titleContainerBgColor.brand else titleContainerBgColor.default

    fun titleContainerBgColorDef() = titleContainerBgColor.brand

    fun actionsContainerBgColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) actionsContainerBgColor.brand else actionsContainerBgColor.default

    fun actionsContainerBgColorDef() = actionsContainerBgColor.brand

    fun descriptionContainerBgColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) descriptionContainerBgColor.brand else descriptionContainerBgColor.default

    fun descriptionContainerBgColorDef() = descriptionContainerBgColor.brand

    fun recommendationContentCardTitleColorDef() = recommendationContentCardTitleColor.brand

    fun recommendationContentCardTitleColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) recommendationContentCardTitleColor.brand else recommendationContentCardTitleColor.default

    /**
     * This color, like the series header, episode and player colors below, has only a brand
     * accessor, so this class never returns its default.
     */
    fun recommendationContentCardBgColorDef() = recommendationContentCardBgColor.brand

    fun seriesHeaderRecyclerBgColorDef() = seriesHeaderRecyclerBgColor.brand

    fun seriesHeaderSelectorColorDef() = seriesHeaderSelectorColor.brand

    fun buttonPrimaryBackgroundColorDef() = buttonPrimaryBackgroundColor.brand

    fun buttonPrimaryBackgroundColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) buttonPrimaryBackgroundColor.brand else buttonPrimaryBackgroundColor.default

    fun buttonSecondaryBackgroundColorDef() = buttonSecondaryBackgroundColor.brand

    fun buttonSecondaryBackgroundColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) buttonSecondaryBackgroundColor.brand else buttonSecondaryBackgroundColor.default

    fun buttonSecondaryShapeColorDef() = buttonSecondaryShapeColor.brand

    fun buttonSecondaryShapeColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) buttonSecondaryShapeColor.brand else buttonSecondaryShapeColor.default

    fun seriesHeaderSelectedTitleColorDef() = seriesHeaderSelectedTitleColor.brand

    fun seriesHeaderNOTSelectedTitleColorDef() = seriesHeaderNOTSelectedTitleColor.brand

    fun seriesEpisodeBgColorDef() = seriesEpisodeBgColor.brand

    fun seriesEpisodeDividerColorDef() = seriesEpisodeDividerColor.brand

    fun seriesEpisodeTitleColorDef() = seriesEpisodeTitleColor.brand

    fun seriesEpisodeSubtitleColorDef() = seriesEpisodeSubtitleColor.brand

    fun seriesEpisodeSpreadColorDef() = seriesEpisodeSpreadColor.brand

    fun seriesEpisodeDescriptionColorDef() = seriesEpisodeDescriptionColor.brand

    fun playerTitleColorDef() = playerTitleColor.brand

    fun playerSubtitleColorDef() = playerSubtitleColor.brand

    fun genresDetailsColorDef() = genresDetailsColor.brand

    fun genresDetailsColorDef(program: Program? = null) =
        if (applyEPGBranding(program)) genresDetailsColor.brand else genresDetailsColor.default

    fun shouldShowLogoDef() = showLogoDef

    /**
     * Both showLogoDef and the branding check must be true here. Example: showLogoDef true,
     * replay-only on, and a program that has ended but is not replayable gives false.
     */
    fun shouldShowLogoDef(program: Program? = null) = showLogoDef && applyEPGBranding(program)

    /**
     * This function has the same name as the nowNextTitleColor property. The property holds the
     * BrandingColor, and the call picks one of its values. It checks only disableReplayTVEDef,
     * never brandingReplayOnlyDef or a program, so it can differ from the program-aware accessors
     * for the same settings.
     */
    fun nowNextTitleColor() =
        if (disableReplayTVEDef) nowNextTitleColor.default else nowNextTitleColor.brand

    // With replay-only branding, only past replayable programs get the brand colors.
    private fun applyEPGBranding(program: Program?): Boolean {
        // A null program always gets the brand. null is also what the default argument of the
        // public overloads passes.
        return when {
            program == null -> true
            // Worked case with brandingReplayOnlyDef true: flags pass UProgram.isReplayable,
            // endTime is 60000 ms before System.currentTimeMillis(), and disableReplayTVEDef is
            // false. The negated condition is then false, so this branch is skipped and the brand
            // applies. If endTime is in the future, or disableReplayTVEDef is true, this branch
            // returns false. endTime is compared directly against epoch milliseconds.
            brandingReplayOnlyDef && !(UProgram.isReplayable(program.flags) && program.endTime < System.currentTimeMillis() && !disableReplayTVEDef) -> false
            else -> true
        }
    }

    /**
     * Writes the fields in the fixed order the parcel constructor reads them. The flags argument
     * is passed unchanged to each nested BrandingColor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(primary)
        parcel.writeString(secondary)
        parcel.writeString(default)
        parcel.writeString(support)
        parcel.writeString(links)
        parcel.writeString(itemsTopBar)
        parcel.writeString(background)
        parcel.writeString(backgroundTopBar)
        parcel.writeString(button)
        parcel.writeString(logo)
        // Booleans are written as a single byte, 1 or 0, which the reader turns back into true or
        // false.
        parcel.writeByte(if (disableReplayTVE) 1 else 0)
        parcel.writeByte(if (applyBrandingReplayOnly) 1 else 0)
        parcel.writeByte(if (showLogo) 1 else 0)
        parcel.writeByte(if (hideOnTVE) 1 else 0)

        // writeParcelable records the BrandingColor class name before its contents. readParcelable
        // uses that name with the supplied class loader to rebuild the color.
        parcel.writeParcelable(titleColor, flags)
        parcel.writeParcelable(preTitleColor, flags)
        parcel.writeParcelable(subtitleColor, flags)
        parcel.writeParcelable(descriptionColor, flags)
        parcel.writeParcelable(dividerColor, flags)
        parcel.writeParcelable(rateThisMovieColor, flags)
        parcel.writeParcelable(creditsClickableColor, flags)
        parcel.writeParcelable(creditsNotClickableColor, flags)
        parcel.writeParcelable(creditsLabelColor, flags)
        parcel.writeParcelable(ellipsizeDescColor, flags)
        parcel.writeParcelable(titleContainerBgColor, flags)
        parcel.writeParcelable(actionsContainerBgColor, flags)
        parcel.writeParcelable(descriptionContainerBgColor, flags)
        parcel.writeParcelable(recommendationContainerBgColor, flags)
        parcel.writeParcelable(recommendationTitleColor, flags)
        parcel.writeParcelable(recommendationContentCardTitleColor, flags)
        parcel.writeParcelable(recommendationContentCardBgColor, flags)
        parcel.writeParcelable(nowNextTitleColor, flags)
        parcel.writeParcelable(seriesHeaderRecyclerBgColor, flags)
        parcel.writeParcelable(seriesHeaderSelectorColor, flags)
        parcel.writeParcelable(buttonPrimaryBackgroundColor, flags)
        parcel.writeParcelable(buttonSecondaryBackgroundColor, flags)
        parcel.writeParcelable(buttonSecondaryShapeColor, flags)
        parcel.writeParcelable(seriesHeaderSelectedTitleColor, flags)
        parcel.writeParcelable(seriesHeaderNOTSelectedTitleColor, flags)
        parcel.writeParcelable(seriesEpisodeBgColor, flags)
        parcel.writeParcelable(seriesEpisodeDividerColor, flags)
        parcel.writeParcelable(seriesEpisodeTitleColor, flags)
        parcel.writeParcelable(seriesEpisodeSubtitleColor, flags)
        parcel.writeParcelable(seriesEpisodeSpreadColor, flags)
        parcel.writeParcelable(seriesEpisodeDescriptionColor, flags)
        parcel.writeParcelable(playerTitleColor, flags)
        parcel.writeParcelable(playerSubtitleColor, flags)
        parcel.writeParcelable(playerGradientColor, flags)
        parcel.writeParcelable(genresDetailsColor, flags)

        // The Def block goes last, and logoDef is the only string in it. Append any new fields in
        // the same spot on both sides.
        parcel.writeByte(if (disableReplayTVEDef) 1 else 0)
        parcel.writeString(logoDef)
        parcel.writeByte(if (brandingReplayOnlyDef) 1 else 0)
        parcel.writeByte(if (showLogoDef) 1 else 0)
        parcel.writeByte(if (hideOnTVEDef) 1 else 0)
        parcel.writeByte(if (disableReplayEpgTVEDef) 1 else 0)
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field, which
     * Android looks up to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BrandingSettings> {
        override fun createFromParcel(parcel: Parcel): BrandingSettings {
            return BrandingSettings(parcel)
        }

        /**
         * Every slot starts as null, and the caller fills them.
         */
        override fun newArray(size: Int): Array<BrandingSettings?> {
            return arrayOfNulls(size)
        }
    }
}
