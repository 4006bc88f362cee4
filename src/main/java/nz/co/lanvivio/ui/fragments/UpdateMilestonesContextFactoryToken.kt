/*
 * Type key through which UpdateMilestonesProvider looks up its ContextFactory dependency.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.ContextFactory

class UpdateMilestonesContextFactoryToken: TypeToken<ContextFactory>()
