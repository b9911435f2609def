/*
 * Builds the container screen for a marketplace shop block. The shop's owner gets a grid of
 * warehouse slots, backed by one database page (tab) at a time, plus their own inventory. Anyone
 * else gets only their 36 inventory slots, placed at a different position. On the server,
 * construction reads the owner from the block entity at shopPos and loads the unlocked tab count,
 * tab names and the active tab's items. Every change to the warehouse container writes the whole
 * active tab back, and so do tab switches and closing. The overridden sync method resends tab data
 * only when it differs from what was last sent, and resends currency balances only when a hash of
 * them changes.
 */
package com.telverel.inventory;

import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.network.MarketplacePackets;
import com.telverel.registry.MarketplaceRegistry;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.network.ModPackets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class MarketplaceShopMenu extends AbstractContainerMenu {

    public final Inventory playerInventory;
    public final BlockPos shopPos;
    /**
     * Taken from the block entity at shopPos. If no shop block entity is there, it falls back to
     * the viewing player's UUID, which makes isOwner true.
     */
    public UUID ownerUuid;
    public String ownerName = "";
    public String shopName = "";
    /**
     * Fixed at construction, it chooses the slot layout and gates every database read and write in
     * this class.
     */
    public final boolean isOwner;

    public final int columns;
    public final int rows;
    /**
     * For the owner, warehouse slots take menu indices 0 to totalWarehouseSlots-1 and player slots
     * follow. For example, 9 columns by 6 rows gives 54 warehouse slots, so player slots are 54 to
     * 89.
     */
    public final int totalWarehouseSlots;
    public final int maxMarketplaceListingsPerShop;

    public final SimpleContainer warehouseContainer;
    public final NonNullList<ItemStack> clientWarehouseItems;

    public int activeTab = 0;
    /**
     * Defaults to 1, the upper bound for changeTabOnServer until the database value is loaded for
     * an owner.
     */
    public int unlockedTabs = 1;
    /**
     * All 64 entries are filled only on the server for the owner. Otherwise every entry stays
     * null.
     */
    public final String[] tabNames = new String[64];
    public final Map<String, String> clientLockedSlots = new HashMap<>();
    public MarketplaceShopBlockEntity shopBlockEntity;

    public MarketplaceShopMenu(int syncId, Inventory playerInventory, FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the writer must put the position first, then
        // columns, rows and the listing limit in that order.
        this(syncId, playerInventory, buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public MarketplaceShopMenu(int syncId, Inventory playerInventory, BlockPos shopPos) {
        // Layout sizes come from the config when the menu is built from a block position rather
        // than a buffer.
        this(syncId, playerInventory, shopPos, ModConfig.get().columns, ModConfig.get().rows, ModConfig.get().maxMarketplaceListingsPerShop);
    }

    public MarketplaceShopMenu(int syncId, Inventory playerInventory, BlockPos shopPos, int columns, int rows, int maxMarketplaceListingsPerShop) {
        super(MarketplaceRegistry.SHOP_MENU.get(), syncId);
        this.playerInventory = playerInventory;
        this.shopPos = shopPos;
        this.columns = columns;
        this.rows = rows;
        this.maxMarketplaceListingsPerShop = maxMarketplaceListingsPerShop;
        this.totalWarehouseSlots = this.columns * this.rows;

        if (playerInventory.f_35978_.m_9236_().m_7702_(shopPos) instanceof MarketplaceShopBlockEntity be) {
            this.shopBlockEntity = be;
            this.ownerUuid = be.getOwnerUuid();
            this.ownerName = be.getOwnerName();
            this.shopName = be.getShopName();
        } else {
            this.ownerUuid = playerInventory.f_35978_.m_20148_();
        }
        this.isOwner = playerInventory.f_35978_.m_20148_().equals(this.ownerUuid);

        // The override calls super first, then saves the full active tab. It saves only for the
        // owner and only when the level's f_46443_ flag is false, the same test this class applies
        // before every database access.
        this.warehouseContainer = new SimpleContainer(totalWarehouseSlots) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                if (!playerInventory.f_35978_.m_9236_().f_46443_) {
                    if (MarketplaceShopMenu.this.isOwner) {
                        MarketplaceShopMenu.this.saveActiveTabToDatabase();
                    }
                }
            }
        };

        // Sized to match the warehouse, with every entry starting as the empty stack.
        this.clientWarehouseItems = NonNullList.m_122780_(totalWarehouseSlots, ItemStack.f_41583_);

        if (!playerInventory.f_35978_.m_9236_().f_46443_) {
            ModPackets.sendConfigSync((ServerPlayer) playerInventory.f_35978_);
            
            String theme = DatabaseManager.getPlayerTheme(playerInventory.f_35978_.m_20148_());
            ModPackets.sendSyncTheme((ServerPlayer) playerInventory.f_35978_, theme);

            if (this.isOwner) {
                this.unlockedTabs = DatabaseManager.getUnlockedTabs(this.ownerUuid);
                for (int i = 0; i < 64; i++) {
                    String name = DatabaseManager.getTabName(this.ownerUuid, i);
                    // Unnamed tabs get a 1-based default, so index 0 becomes "Tab 1".
                    this.tabNames[i] = (name != null) ? name : "Tab " + (i + 1);
                }
                // activeTab is still 0 here, so the first page is loaded. The loop reads indices
                // up to totalWarehouseSlots-1, so the returned list must hold at least that many
                // entries.
                NonNullList<ItemStack> items = DatabaseManager.getItems(this.ownerUuid, this.activeTab, totalWarehouseSlots);
                for (int i = 0; i < totalWarehouseSlots; i++) {
                    warehouseContainer.m_6836_(i, items.get(i));
                }
            }
        }

        // Runs after ownership is known, because the slot order set here fixes the index ranges
        // used by the click and quick-move code below.
        this.setupSlots();
    }

    private void setupSlots() {
        if (this.isOwner) {
            for (int r = 0; r < rows; ++r) {
                for (int c = 0; c < columns; ++c) {
                    // Slots are row-major with an 18-pixel pitch. With 9 columns, r=1, c=2 gives
                    // index 11 at (44, 36).
                    this.m_38897_(new MarketplaceWarehouseSlot(this, warehouseContainer, c + r * columns, 8 + c * 18, 18 + r * 18));
                }
            }

            // The player grid starts 14 pixels below the warehouse grid. With 6 rows that is 18 +
            // 108 + 14 = 140. The hotbar sits 58 below it: three 18-pixel rows plus a 4-pixel gap.
            int playerInvY = 18 + rows * 18 + 14;

            for (int r = 0; r < 3; ++r) {
                for (int c = 0; c < 9; ++c) {
                    // Inventory indices 9 to 35 are the three main rows and 0 to 8 the hotbar. In
                    // the menu, the hotbar therefore comes last.
                    this.m_38897_(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, playerInvY + r * 18));
                }
            }

            for (int c = 0; c < 9; ++c) {
                this.m_38897_(new Slot(playerInventory, c, 8 + c * 18, playerInvY + 58));
            }
        } else {
            // Without warehouse slots, menu indices 0 to 26 are the main rows and 27 to 35 the
            // hotbar. The quick-move branch for non-owners relies on these ranges.
            int startY = 130;
            for (int r = 0; r < 3; ++r) {
                for (int c = 0; c < 9; ++c) {
                    this.m_38897_(new Slot(playerInventory, c + r * 9 + 9, 39 + c * 18, startY + r * 18));
                }
            }
            for (int c = 0; c < 9; ++c) {
                this.m_38897_(new Slot(playerInventory, c, 39 + c * 18, startY + 58));
            }
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Checks only that the block at shopPos is still the shop block.
        return player.m_9236_().m_8055_(shopPos).m_60713_(MarketplaceRegistry.SHOP_BLOCK.get());
    }

    /**
     * Change-tracking state for the sync method. firstSync forces the first send, and the -1
     * defaults differ from any valid tab count or index.
     */
    private boolean firstSync = true;
    private int lastSyncedUnlockedTabs = -1;
    private int lastSyncedActiveTab = -1;
    private final String[] lastSyncedTabNames = new String[64];
    private long lastBalancesHash = -1;

    @Override
    public void m_38946_() {
        super.m_38946_();
        if (playerInventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            if (isOwner) {
                boolean needsSync = false;
                if (firstSync || lastSyncedUnlockedTabs != unlockedTabs || lastSyncedActiveTab != activeTab) {
                    needsSync = true;
                } else {
                    for (int i = 0; i < 64; i++) {
                        if (!Objects.equals(lastSyncedTabNames[i], tabNames[i])) {
                            needsSync = true;
                            break;
                        }
                    }
                }
                if (needsSync) {
                    MarketplacePackets.sendUpdateMarketplaceWarehouse(serverPlayer, this);
                    firstSync = false;
                    lastSyncedUnlockedTabs = unlockedTabs;
                    lastSyncedActiveTab = activeTab;
                    // Copying the names lets later edits to tabNames show up as differences.
                    // Objects.equals treats two nulls as equal, so a non-owner's null names never
                    // trigger a send.
                    System.arraycopy(tabNames, 0, lastSyncedTabNames, 0, 64);
                }

                // Only resend balances when warehouse or inventory currency totals changed
                long currentHash = calculateBalancesHash(serverPlayer);
                if (currentHash != lastBalancesHash) {
                    ModPackets.sendCurrencyBalances(serverPlayer);
                    lastBalancesHash = currentHash;
                }
            }
        }
    }

    /**
     * For each currency group, adds the warehouse count to the inventory value (stack count times
     * the first matching denomination's value) and folds the total in as hash*31+total. For
     * example, totals of 100 and 5 give 100, then 100*31+5 = 3105. The result depends on the key
     * iteration order.
     */
    private long calculateBalancesHash(ServerPlayer player) {
        long hash = 0;
        for (String group : ModConfig.get().currencyGroups.keySet()) {
            long wh = RPGWarehouseMod.getAPI().countCurrency(player.m_20148_(), group);
            long inv = 0;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!stack.m_41619_()) {
                    String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                    for (ModConfig.CurrencyDenomination denom : ModConfig.get().currencyGroups.get(group).denominations) {
                        if (denom.item.equals(itemId)) {
                            inv += stack.m_41613_() * denom.value;
                            break;
                        }
                    }
                }
            }
            long total = wh + inv;
            hash = hash * 31 + total;
        }
        return hash;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Only owner clicks on warehouse indices are checked. Negative ids and player slots go
        // straight to super.
        if (isOwner && slotId >= 0 && slotId < totalWarehouseSlots) {
            if (DatabaseManager.isSlotLocked(ownerUuid, activeTab, slotId)) {
                return;
            }
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public @NotNull ItemStack m_7648_(Player player, int slotIndex) {
        // Returns empty when nothing could move. Otherwise it returns a copy of the stack as it
        // was before the move.
        ItemStack itemStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(slotIndex);

        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            itemStack = slotStack.m_41777_();

            if (this.isOwner) {
                // For the owner, a stack in a warehouse slot goes to the player range
                // totalWarehouseSlots to totalWarehouseSlots+35, and a stack in a player slot goes
                // to the warehouse range.
                if (slotIndex < this.totalWarehouseSlots) {
                    if (!this.m_38903_(slotStack, this.totalWarehouseSlots, this.totalWarehouseSlots + 36, true)) {
                        return ItemStack.f_41583_;
                    }
                } else if (slotIndex >= this.totalWarehouseSlots && slotIndex < this.totalWarehouseSlots + 36) {
                    if (!this.m_38903_(slotStack, 0, this.totalWarehouseSlots, false)) {
                        return ItemStack.f_41583_;
                    }
                }
            } else {
                // For a non-owner, stacks move between the main rows 0 to 26 and the hotbar 27 to
                // 35.
                if (slotIndex < 27) {
                    if (!this.m_38903_(slotStack, 27, 27 + 9, true)) {
                        return ItemStack.f_41583_;
                    }
                } else {
                    if (!this.m_38903_(slotStack, 0, 27, false)) {
                        return ItemStack.f_41583_;
                    }
                }
            }

            // slotStack has been shrunk in place by the move, so an emptied slot is reset to the
            // empty stack.
            if (slotStack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            // An unchanged count means nothing moved. Returning empty here stops the caller from
            // retrying.
            if (slotStack.m_41613_() == itemStack.m_41613_()) {
                return ItemStack.f_41583_;
            }

            slot.m_142406_(player, slotStack);
        }

        return itemStack;
    }

    /**
     * Saves all slots in index order under the owner and the current activeTab. Does nothing when
     * f_46443_ is true.
     */
    public void saveActiveTabToDatabase() {
        if (playerInventory.f_35978_.m_9236_().f_46443_) return;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < totalWarehouseSlots; i++) {
            items.add(warehouseContainer.m_8020_(i));
        }
        DatabaseManager.saveItems(ownerUuid, activeTab, items);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Saves the open tab for the owner when the menu closes, in addition to the per-change
        // saves.
        if (!player.m_9236_().f_46443_ && this.isOwner) {
            saveActiveTabToDatabase();
        }
    }

    public void changeTabOnServer(int newTab) {
        if (playerInventory.f_35978_.m_9236_().f_46443_) return;
        // Accepts only 0 <= newTab < unlockedTabs. With 3 unlocked tabs, only 0, 1 and 2 pass.
        if (!this.isOwner || newTab < 0 || newTab >= unlockedTabs) {
            return;
        }
        // Saving before activeTab changes keeps the current contents stored under the old tab.
        // Reversing the order would write them under the new index.
        saveActiveTabToDatabase();
        this.activeTab = newTab;
        NonNullList<ItemStack> items = DatabaseManager.getItems(ownerUuid, activeTab, totalWarehouseSlots);
        for (int i = 0; i < totalWarehouseSlots; i++) {
            warehouseContainer.m_6836_(i, items.get(i));
        }
    }

    /**
     * Refuses both placing and taking while the database reports the slot locked for the menu's
     * current activeTab. The lock is queried on every call, so changes to a lock apply without
     * rebuilding the slots.
     */
    public static class MarketplaceWarehouseSlot extends Slot {
        private final MarketplaceShopMenu menu;
        private final int slotIndex;

        public MarketplaceWarehouseSlot(MarketplaceShopMenu menu, Container container, int index, int x, int y) {
            super(container, index, x, y);
            this.menu = menu;
            this.slotIndex = index;
        }

        @Override
        public boolean m_5857_(@NotNull ItemStack stack) {
            if (menu.ownerUuid != null) {
                if (DatabaseManager.isSlotLocked(menu.ownerUuid, menu.activeTab, slotIndex)) {
                    return false;
                }
            }
            return super.m_5857_(stack);
        }

        @Override
        public boolean m_8010_(Player player) {
            if (menu.ownerUuid != null) {
                if (DatabaseManager.isSlotLocked(menu.ownerUuid, menu.activeTab, slotIndex)) {
                    return false;
                }
            }
            return super.m_8010_(player);
        }
    }

    /**
     * Refuses every placement and every pickup, whatever the container holds.
     */
    public static class ReadOnlySlot extends Slot {
        public ReadOnlySlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(@NotNull ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }
    }
}
