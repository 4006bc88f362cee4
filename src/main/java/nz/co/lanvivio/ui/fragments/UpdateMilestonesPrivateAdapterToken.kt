/*
 * Type key through which UpdateMilestonesProvider looks up its PrivateAdapter dependency.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.network.PrivateAdapter

class UpdateMilestonesPrivateAdapterToken: TypeToken<PrivateAdapter>()
