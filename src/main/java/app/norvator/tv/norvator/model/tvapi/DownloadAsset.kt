package app.norvator.tv.norvator.model.tvapi

/** An asset downloaded to the device, played offline (no bookmark or quality choice in the player). */
interface DownloadAsset
