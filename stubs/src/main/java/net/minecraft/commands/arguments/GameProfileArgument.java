// Stand-in for the game's GameProfileArgument: a player name, resolved to the profiles of players the server has
// seen.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    public static GameProfileArgument m_94584_() {
        return new GameProfileArgument();
    }

    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Result.class).getNames(context.getSource());
    }

    @Override
    public Result parse(String word) {
        return new Result(word);
    }

    public static final class Result {
        private final String name;

        Result(String name) {
            this.name = name;
        }

        public Collection<GameProfile> getNames(CommandSourceStack source) {
            GameProfile profile = source.m_81377_().getProfile(name);
            // An unknown name yields an empty collection in this stub; the game throws an
            // unknown-player syntax error instead.
            return profile == null ? List.of() : List.of(profile);
        }
    }
}
