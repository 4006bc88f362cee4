/*
 * Type token that captures ContextFactory as a reflective key for Kodein lookups.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.ContextFactory

public class UpdateMilestonesContextFactoryTypeToken : TypeToken<ContextFactory>()
