package app.norvator.tv.norvator.model.vod;

/** How a legacy VOD item is shown: single movie, series or catch-up. */
public enum VodType { Movie, Series, Catchup }
