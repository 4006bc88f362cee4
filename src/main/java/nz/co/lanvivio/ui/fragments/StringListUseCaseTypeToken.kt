/*
 * Captures UseCase<List<String>, Void>, which takes a list of strings and returns Void.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class StringListUseCaseTypeToken : TypeToken<UseCase<List<String>, Void>>()
