package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.presenters.CampaignsPresenter

// Keeps the full CampaignsPresenter type for the Kodein instance lookup.
internal class CampaignsPresenterTypeToken : TypeToken<CampaignsPresenter>()
